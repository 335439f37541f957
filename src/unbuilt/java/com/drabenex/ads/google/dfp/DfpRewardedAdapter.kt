/*
 * Adapts a Google rewarded ad to the fullscreen-ad framework and tracks whether the reward was
 * earned during each show. load creates a RewardedAd and loads it through the prebid provider's
 * callback. show resets the reward flags, builds a CheckerWithRetries around checkRewardedVideo
 * with finishAd(false) as its final action, and then shows the ad. On close, an earned reward
 * finishes the ad at once; otherwise the checker is started. finishAd reloads when autoLoad is set
 * and disposes the current checker.
 */
package com.drabenex.ads.google.dfp

import android.app.Activity

import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.adapter.prebid.RequestConfig
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.space.infrastructure.adapter.FullscreenAdAdapter
import com.drabenex.ads.core.utils.CheckerWithRetries
import com.drabenex.ads.core.utils.Observer
import com.drabenex.ads.core.utils.TestDeviceInfo
import com.drabenex.ads.google.dfp.prebid.PrebidDfpRequestProvider
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class DfpRewardedAdapter(
        private val activity: Activity,
        adConfig: AdSpaceConfiguration,
        tracker: Tracker,
        private val segmentProperties: CustomSegmentProperties,
        private val requestProvider: PrebidDfpRequestProvider,
        isDebug: Boolean = false,
        private val autoLoad: Boolean = false
) : FullscreenAdAdapter(adConfig, tracker, isDebug), Observer<AdSpaceEvent> {

    companion object {
        /**
         * Passed to CheckerWithRetries as its delay argument.
         */
        const val CHECKER_DELAY = 500L
    }

    /**
     * Set only by onUserEarnedReward, cleared by show, and read by checkRewardedVideo.
     */
    private var rewardGranted = false

    /**
     * Set by finishAd(false); once true, later reward callbacks in the same show are ignored and
     * emit no IMPRESSION.
     */
    private var canceled = false

    private var rewardedAd: RewardedAd? = null

    /**
     * Built anew by each show and null before the first one, so dispose and the close path do
     * nothing with it until then.
     */
    private var checkerWithRetries: CheckerWithRetries? = null

    init {
        requestProvider.addObserver(this)
    }

    override fun dispose() {
        requestProvider.removeObserver(this)
        // The checker belongs to the current show, so it is released here as well as in finishAd.
        checkerWithRetries?.dispose()
    }

    /**
     * Returns true only when the reward was earned, after emitting COMPLETED and finishing
     * successfully. False changes no state, so the same method works as the immediate check on
     * close and as the checker's predicate.
     */
    private fun checkRewardedVideo(): Boolean = when {
        rewardGranted -> {
            notify(adEvent(AdSpaceEventType.COMPLETED))
            finishAd(true)
            true
        }
        else -> false
    }

    private fun createLoadCallback() = object : RewardedAdLoadCallback() {
        override fun onRewardedAdFailedToLoad(errorCode: Int) {
            notify(adEvent(AdSpaceEventType.FAILED_LOAD))
        }

        override fun onRewardedAdLoaded() {
            notify(adEvent(AdSpaceEventType.LOADED))
        }
    }

    private fun createShowListener() = object : RewardedAdCallback() {
        override fun onRewardedAdClosed() {
            notify(adEvent(AdSpaceEventType.CLOSED))
            // An unrecorded reward at close does not cancel at once; it starts the checker, whose
            // final action calls finishAd(false).
            if (!checkRewardedVideo()) {
                checkerWithRetries?.start()
            }
        }

        override fun onRewardedAdFailedToShow(errorCode: Int) {
            notify(adEvent(AdSpaceEventType.FAILED_SHOW))
            // A failed show triggers a reload only when autoLoad is set.
            if (autoLoad) requestLoad()
        }

        override fun onRewardedAdOpened() {
            notify(adEvent(AdSpaceEventType.SHOW))
        }

        override fun onUserEarnedReward(reward: RewardItem) {
            if (canceled) return
            rewardGranted = true
            // Here IMPRESSION marks the earned reward rather than the opening, which reports only
            // SHOW.
            notify(adEvent(AdSpaceEventType.IMPRESSION))
        }
    }

    override fun doEventExtraProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties =
            requestProvider.getEventExtraProperties(adSpaceEventType) +
                    CustomTrackingProperties.from(getMediationProperties(adSpaceEventType))

    override fun load() {
        // A new RewardedAd is created per load for the configured ad unit id.
        rewardedAd = RewardedAd(
                activity,
                getAdConfig().getId()
        )

        val deviceId = TestDeviceInfo(activity).getDeviceId()
        val requestConfig = RequestConfig(segmentProperties, isDebug(), deviceId)
        // The field is read at callback time, and each load gets a new load callback.
        requestProvider.provide(getAdConfig(), requestConfig) { rewardedAd?.loadAd(it, createLoadCallback()) }
    }

    override fun show(activity: Activity) {
        // Clearing both flags keeps a previous show's reward or cancellation from affecting this
        // one.
        rewardGranted = false
        canceled = false
        // For example, if a reward arrives before close, the close handler completes directly; if
        // it never arrives, the checker's final action cancels the show.
        checkerWithRetries = CheckerWithRetries(4, CHECKER_DELAY, ::checkRewardedVideo) {
            finishAd(false)
        }
        rewardedAd?.show(activity, createShowListener())
    }

    override fun status(): AdStatus = if (rewardedAd?.isLoaded == true) AdStatus.AVAILABLE else AdStatus.UNAVAILABLE

    /**
     * Only the unsuccessful path sets canceled and emits CANCELED; both paths reload when autoLoad
     * is set and dispose the checker.
     */
    private fun finishAd(successful: Boolean) {
        if (!successful) {
            canceled = true
            notify(adEvent(AdSpaceEventType.CANCELED))
        }
        if (autoLoad) requestLoad()
        checkerWithRetries?.dispose()
    }

    /**
     * REQUESTED always gives an empty map; otherwise it holds ad_network set to the mediation
     * adapter class name, or is empty if that name or the ad is null.
     */
    private fun getMediationProperties(type: AdSpaceEventType): Map<String, String> {
        return if (type == AdSpaceEventType.REQUESTED) {
            emptyMap()
        } else {
            rewardedAd?.mediationAdapterClassName?.let {
                mapOf("ad_network" to it)
            } ?: emptyMap()
        }
    }
}
