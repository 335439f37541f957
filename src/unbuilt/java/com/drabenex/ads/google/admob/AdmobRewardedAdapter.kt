/*
 * Wraps a Google Mobile Ads rewarded ad in the fullscreen-adapter contract, turning load and show
 * callbacks into ad-space events. load creates a new RewardedAd and requests it. show clears
 * rewardGranted, creates a CheckerWithRetries and displays the ad. onUserEarnedReward sets the
 * flag, and on close checkRewardedVideo either finishes at once or leaves the checker to look
 * again, so a reward reported after close is still caught. Finishing goes through onShowFinished,
 * which requests a new load when autoLoad is set and disposes the checker.
 */
package com.drabenex.ads.google.admob

import android.app.Activity
import android.content.Context
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.space.infrastructure.adapter.FullscreenAdAdapter
import com.drabenex.ads.core.utils.CheckerWithRetries
import com.drabenex.ads.core.utils.TestDeviceInfo
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class AdmobRewardedAdapter(private val activity: Activity,
                           adConfig: AdSpaceConfiguration,
                           tracker: Tracker,
                           isDebug: Boolean = false,
                           private val autoLoad: Boolean = false) : FullscreenAdAdapter(adConfig, tracker, isDebug) {

    private var rewardedAd: RewardedAd? = null
    /**
     * Set only by onUserEarnedReward and cleared at the start of each show, so a reward from an
     * earlier show cannot complete a later one.
     */
    private var rewardGranted: Boolean = false
    /**
     * Created anew on each show and disposed in onShowFinished or dispose; null before the first
     * show.
     */
    private var checkerWithRetries: CheckerWithRetries? = null

    private fun createLoadCallback(): RewardedAdLoadCallback {
        return object : RewardedAdLoadCallback() {
            override fun onRewardedAdFailedToLoad(errorCode: Int) {
                notify(adEvent(AdSpaceEventType.FAILED_LOAD))
            }

            override fun onRewardedAdLoaded() {
                notify(adEvent(AdSpaceEventType.LOADED))
            }
        }
    }

    private fun createShowCallback(): RewardedAdCallback {
        return object : RewardedAdCallback() {
            override fun onRewardedAdClosed() {
                notify(adEvent(AdSpaceEventType.CLOSED))
                // If the reward has already been granted, checkRewardedVideo reports COMPLETED and
                // finishes the show now; otherwise the checker is started.
                if (!checkRewardedVideo()) {
                    checkerWithRetries?.start()
                }
            }

            override fun onRewardedAdFailedToShow(errorCode: Int) {
                notify(adEvent(AdSpaceEventType.FAILED_SHOW))
                // A failed show never reaches onShowFinished, so the reload has to be requested
                // here directly.
                if (autoLoad) {
                    requestLoad()
                }
            }

            override fun onRewardedAdOpened() {
                notify(adEvent(AdSpaceEventType.SHOW))
            }

            override fun onUserEarnedReward(reward: RewardItem) {
                rewardGranted = true
                // The earned reward is what gets reported as IMPRESSION, not the opening of the
                // ad.
                notify(adEvent(AdSpaceEventType.IMPRESSION))
            }
        }
    }

    /**
     * Same rule as the interstitial: no properties for REQUESTED, and "ad_network" only when the
     * SDK names a mediation adapter.
     */
    override fun doEventExtraProperties(adSpaceEventType: AdSpaceEventType) = object : CustomTrackingProperties {
        override fun get(): Map<String, String> = when (adSpaceEventType) {
            AdSpaceEventType.REQUESTED -> emptyMap()
            else -> rewardedAd?.mediationAdapterClassName?.let { mapOf("ad_network" to it) }.orEmpty()
        }
    }

    override fun dispose() {
        checkerWithRetries?.dispose()
    }

    override fun load() {
        // A new RewardedAd is built for each load with the configured unit id, and the previous
        // one is dropped.
        rewardedAd = RewardedAd(activity, adConfig.id)
        val request = createAdRequest(activity, isDebug)

        rewardedAd?.loadAd(request, createLoadCallback())
    }

    override fun show(activity: Activity) {
        rewardGranted = false
        // Keeps polling for the reward after closing; reports a cancel once the retries run out
        checkerWithRetries = CheckerWithRetries(4, CHECKER_DELAY, this::checkRewardedVideo) {
            onShowFinished(cancelled = true)
        }
        rewardedAd?.show(activity, createShowCallback())
    }

    override fun status(): AdStatus = if (rewardedAd?.isLoaded == true)
        AdStatus.AVAILABLE
    else
        AdStatus.UNAVAILABLE

    private fun createAdRequest(context: Context, isDebug: Boolean): AdRequest =
            AdRequest.Builder()
                    .run {
                        if (isDebug) {
                            addTestDevices(context, this)
                        }
                        build()
                    }

    private fun addTestDevices(context: Context, builder: AdRequest.Builder) {
        val deviceInfo = TestDeviceInfo(context)
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
        builder.addTestDevice(deviceInfo.getDeviceId())
    }

    /**
     * Returns false with no side effects while the flag is unset, which lets it serve as the
     * checker's condition. Once the flag is set it reports COMPLETED and finishes as not
     * cancelled.
     */
    private fun checkRewardedVideo(): Boolean {
        return if (rewardGranted) {
            notify(adEvent(AdSpaceEventType.COMPLETED))
            onShowFinished(cancelled = false)
            true
        } else false
    }

    /**
     * cancelled is true only on the checker's give-up path, which adds CANCELED before the
     * optional reload.
     */
    private fun onShowFinished(cancelled: Boolean) {
        if (cancelled) {
            notify(adEvent(AdSpaceEventType.CANCELED))
        }
        if (autoLoad) {
            requestLoad()
        }
        // The checker is disposed whether the show completed or was cancelled.
        checkerWithRetries?.dispose()
    }

    companion object {
        /**
         * Passed to every CheckerWithRetries created in show.
         */
        const val CHECKER_DELAY = 500L
    }
}
