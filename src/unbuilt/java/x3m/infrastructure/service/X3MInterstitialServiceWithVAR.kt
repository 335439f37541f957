/*
 * Shows interstitials through the XMediator SDK like the plain service. It also watches the
 * presenting screen's lifecycle to catch a show that returns without a dismissal callback. present
 * registers this object as an observer of the weakly held owner. A pause followed by a resume
 * starts a 2-second timer, and if no dismissal, failure or destroy arrives first, the caller is
 * told of success through finish and a close with error is tracked. finish and onDestroy share
 * finishCurrentAd, which cancels the timer, clears the pause flag and detaches the observer.
 */
package x3m.infrastructure.service

import android.app.Activity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.x3mads.android.xmediator.core.api.InterstitialAds
import com.x3mads.android.xmediator.core.api.XMediatorAds
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import x3m.domain.service.AdType
import x3m.domain.service.InterstitialService
import x3m.domain.service.ShowInterstitialListener
import x3m.domain.service.TrackingService
import x3m.infrastructure.service.tracking_parsers.X3MParser
import x3m.infrastructure.service.tracking_parsers.properties

class X3MInterstitialServiceWithVAR(
    private val trackingService: TrackingService,
    private val x3mParser: X3MParser
) : InterstitialService, DefaultLifecycleObserver {
    private var adListener: ShowInterstitialListener? = null
    private var appTrackingProperties: Map<String, Any>? = null
    private val interstitialListener = createInterstitialListener()

    /**
     * Timer started by onResume. Only one exists at a time, since cancelCorruptJob runs before
     * each new launch.
     */
    private var corruptVerifierJob: Job? = null
    /**
     * Set by onPause and cleared by cancelCorruptJob, so each pause arms at most one timer. The
     * lifecycle states replayed to a newly added observer never include a pause, so they do not
     * arm one.
     */
    private var isPaused = false
    /**
     * Placement of the latest impression. The close-with-error events use it because no SDK
     * callback supplies a placement then.
     */
    private var lastPlacementId: String? = null
    private var lifecycleOwner: WeakReference<LifecycleOwner>? = null

    init {
        XMediatorAds.getInterstitial().addListener(interstitialListener)
    }

    override fun load() {
        interstitialPlacements.forEach {
            XMediatorAds.getInterstitial().load(it)
        }
    }

    override fun finish(success: Boolean) {
        finishCurrentAd()
        if (success) {
            adListener?.onSuccess()
        } else {
            adListener?.onError()
        }
    }

    override fun present(
        activity: Activity,
        appTrackingProperties: Map<String, Any>,
        listener: ShowInterstitialListener,
        lifecycleOwner: WeakReference<LifecycleOwner>
    ) {
        this.appTrackingProperties = appTrackingProperties
        adListener = listener
        this.lifecycleOwner = lifecycleOwner
        // Does nothing if the owner has already been collected. The ad still shows, but without
        // the timer check.
        this.lifecycleOwner?.get()?.lifecycle?.addObserver(this)

        val placementId = appTrackingProperties["space"] as? String ?: ""
        activity.runOnUiThread {
            XMediatorAds.getInterstitial().show(activity, placementId)
        }
    }

    // Resuming after a pause without the ad being dismissed within 2 s counts as a close with error.
    override fun onResume(owner: LifecycleOwner) {
        if (isPaused) {
            cancelCorruptJob()
            // Each timer gets a new Main-dispatcher scope that is not bound to the owner, so only
            // cancelCorruptJob stops it. For example, after a resume at t ms, the close is
            // reported at t+2000 unless the ad was dismissed before then.
            corruptVerifierJob = CoroutineScope(Dispatchers.Main).launch {
                delay(2000L)
                // Rechecks cancellation after the delay, before reporting.
                ensureActive()

                closeWithError()
            }
        }
    }

    private fun closeWithError() {
        // The caller gets onSuccess through finish, the same call a normal dismissal makes; the
        // observer is detached and the listener dropped, so no later resume or dismissal repeats it.
        finish(true)
        adListener = null
        trackCloseWithError()
    }

    override fun onPause(owner: LifecycleOwner) {
        isPaused = true
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Covers an owner destroyed mid-show: the timer is cancelled and the observer removed,
        // with no listener call.
        finishCurrentAd()
    }

    private fun finishCurrentAd() {
        cancelCorruptJob()
        removeMeFromLifecycleObserver()
    }

    private fun removeMeFromLifecycleObserver() {
        lifecycleOwner?.get()?.lifecycle?.removeObserver(this)
        lifecycleOwner = null
    }

    private fun cancelCorruptJob() {
        // Resetting isPaused here means finish, onDestroy and the start of onResume all disarm the
        // pending pause.
        corruptVerifierJob?.takeIf { !it.isCancelled }?.cancel()
        corruptVerifierJob = null
        isPaused = false
    }

    private fun createInterstitialListener() = object : InterstitialAds.Listener {
        override fun onLoaded(placementId: String, loadResult: LoadResult) {
            trackingService.trackLoad(AdType.Interstitial, x3mParser.getProperties(null, placementId, loadResult))
        }

        override fun onFailedToShow(placementId: String, showError: ShowError) {
            finish(false)
            trackingService.trackFailToShow(AdType.Interstitial, properties(showError, x3mParser.getProperties(appTrackingProperties, placementId)))
        }

        override fun onDismissed(placementId: String) {
            finish(true)
            trackingService.trackClose(AdType.Interstitial, x3mParser.getProperties(appTrackingProperties, placementId))
        }

        override fun onShowed(placementId: String) {}

        override fun onImpression(placementId: String, impressionData: ImpressionData) {
            // Remembered for trackCloseWithError.
            lastPlacementId = placementId
            trackingService.trackImpression(AdType.Interstitial, x3mParser.getProperties(appTrackingProperties, placementId, impressionData.waterfallResult))
        }

        override fun onClicked(placementId: String) {
            trackingService.trackClick(AdType.Interstitial, x3mParser.getProperties(appTrackingProperties, placementId))
        }
    }

    private fun trackCloseWithError() {
        // Records a close-with-error and then a plain close. An empty placement id is used if no
        // impression has arrived.
        trackingService.trackCloseWithError(AdType.Interstitial, x3mParser.getProperties(appTrackingProperties, lastPlacementId.orEmpty()))
        // The close carries an extra "error" = "1" entry added to a copy of the app properties. If
        // present was never called, the map passed stays null.
        trackingService.trackClose(AdType.Interstitial, x3mParser.getProperties(appTrackingProperties?.plus("error" to "1"), lastPlacementId.orEmpty()))
    }
}
