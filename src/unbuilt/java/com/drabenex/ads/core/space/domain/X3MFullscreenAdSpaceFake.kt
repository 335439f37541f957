/*
 * Implements a fullscreen ad space over the static X3MWrapper, choosing between rewarded,
 * sponsored interstitial and plain interstitial by the space name alone. Construction builds the
 * event configuration and then preloads, so LOADED can be notified before observers are added
 * through this object. show() sends the request to the matching wrapper call with lambdas that
 * turn success, error and cancel into COMPLETED, FAILED_SHOW and CANCELED events. Those events
 * reach observers through the delegated Observable.
 */
package com.drabenex.ads.core.space.domain

import android.app.Activity
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.utils.Observable
import com.drabenex.ads.core.utils.ObservableSupport
import java.lang.ref.WeakReference
import x3m.X3MWrapper

class X3MFullscreenAdSpaceFake(
    private val name: String,
    private val lifecycleOwner: WeakReference<LifecycleOwner>,
    private val appProperties: CustomTrackingProperties,
    private val activity: Activity,
    private val observableSupport: ObservableSupport<AdSpaceEvent> = ObservableSupport()
) : AdSpace,
    Observable<AdSpaceEvent> by observableSupport {

    /**
     * Declared above the init block so it is already set when preload() triggers notifyEvent
     * during construction.
     */
    private val spaceConfiguration: AdSpaceConfiguration = createAdSpaceConfiguration()

    private val showCancel: () -> Unit = {
        notifyEvent(AdSpaceEventType.CANCELED)
    }

    private val showError: () -> Unit = {
        notifyEvent(AdSpaceEventType.FAILED_SHOW)
    }

    private val showSuccess: () -> Unit = {
        notifyEvent(AdSpaceEventType.COMPLETED)
    }

    private val loadSuccess: () -> Unit = {
        notifyEvent(AdSpaceEventType.LOADED)
    }

    /**
     * Must stay below the lambda and configuration properties, because preload() may call
     * loadSuccess and notifyEvent at once; placed above them, those properties would still be
     * null.
     */
    init {
        preload()
    }

    override fun status(): AdStatus {
        return if (isRewarded()) {
            when (X3MWrapper.hasAnyRewardedLoaded()) {
                true -> AdStatus.AVAILABLE
                else -> AdStatus.UNAVAILABLE
            }
        } else {
            // Interstitials report AVAILABLE without asking the wrapper.
            AdStatus.AVAILABLE
        }
    }

    override fun show() {
        if (isRewarded()) {
            X3MWrapper.showRewarded(
                activity = activity,
                properties = appProperties.get(),
                showSuccessCallback = showSuccess,
                showErrorCallback = showError,
                showCancelCallback = showCancel,
                lifecycleOwner = lifecycleOwner
            )
        } else if (isSponsoredInterstitial()) {
            // Only rewarded shows receive a cancel callback, so CANCELED is emitted only for
            // rewarded spaces.
            X3MWrapper.showSponsoredInterstitial(
                name,
                activity = activity,
                properties = appProperties.get(),
                showSuccessCallback = showSuccess,
                showErrorCallback = showError
            )
        } else {
            X3MWrapper.showInterstitial(
                activity = activity,
                properties = appProperties.get(),
                showSuccessCallback = showSuccess,
                showErrorCallback = showError,
                lifecycleOwner = lifecycleOwner
            )
        }
    }

    override fun preload() {
        if (isRewarded()) {
            if (X3MWrapper.hasAnyRewardedLoaded()) {
                loadSuccess()
            } else {
                // When nothing is loaded yet, LOADED is deferred until the wrapper reports a
                // rewarded ad.
                X3MWrapper.doWhenARewardedIsAvailable {
                    loadSuccess()
                }
            }
        } else if (isSponsoredInterstitial()) {
            // Plain interstitials are not preloaded here and never emit LOADED from this class.
            X3MWrapper.loadSponsoredInterstitial(activity, name)
        }
    }

    override fun dispose() {
        Log.d("X3M", "Disposing interstitial")
    }

    /**
     * The type is "rewarded" or "interstitial"; Tracker lowercases it to prefix event names.
     */
    private fun createAdSpaceConfiguration(): AdSpaceConfiguration =
        AdSpaceConfiguration(name, "", "", if (isRewarded()) "rewarded" else "interstitial")

    private fun notifyEvent(eventType: AdSpaceEventType) {
        observableSupport.notify(
            AdSpaceEvent(
                eventType,
                adConfig = spaceConfiguration
            )
        )
    }

    // Any space whose name does not mention "interstitial" is treated as rewarded
    private fun isRewarded(): Boolean {
        return !name.contains("interstitial")
    }

    private fun isSponsoredInterstitial(): Boolean {
        // The match is case-sensitive: "branded_interstitial_home" is sponsored, while
        // "branded_video" is rewarded because it lacks "interstitial".
        return !isRewarded() && (name.contains("sponsored") || name.contains("branded"))
    }

}
