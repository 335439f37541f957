/*
 * Wraps an Amazon APS interstitial bid response in the mediation core's rewarded adapter contract.
 * onLoad builds a DTBAdInterstitial from the weakly held activity and fetches it with the bid info
 * taken from the response. FullscreenListener then forwards SDK callbacks to the load, show and
 * reward listeners inherited from RewardedAdapter. The adView field is the only state: onLoad sets
 * it, isReady and onShowed read it, and onDestroy clears it, so onLoad must run before showing.
 */
package com.drabenex.xmediator.mediation.aps.adapter.mediation

import android.app.Activity
import android.view.View
import com.amazon.device.ads.DTBAdInterstitial
import com.amazon.device.ads.DTBAdInterstitialListener
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.SDKUtilities
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.aps.utils.aps
import java.lang.ref.WeakReference

internal class ApsFullscreenAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val dtbAdResponse: DTBAdResponse
) : RewardedAdapter() {

    private var adView: DTBAdInterstitial? = null

    /**
     * True as soon as onLoad creates the interstitial, before onAdLoaded arrives and even after
     * onAdFailed.
     */
    override fun isReady(): Boolean = adView != null

    /**
     * Inner so each callback can read dtbAdResponse for logging and reach the enclosing adapter's
     * listeners.
     */
    inner class FullscreenListener : DTBAdInterstitialListener {
        override fun onAdLoaded(view: View?) {
            XMediatorLogger.info(Category.aps) { "ApsFullscreenAdapter:onAdLoaded -> bidId:${dtbAdResponse.bidId}" }
            loadListener?.onLoaded()
        }

        override fun onAdFailed(view: View?) {
            XMediatorLogger.info(Category.aps) { "ApsFullscreenAdapter:onAdFailed -> bidId:${dtbAdResponse.bidId}" }
            // The SDK callback gives no reason, so a fixed code of 0 is reported.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(0))
        }

        override fun onAdClicked(view: View?) {
            XMediatorLogger.debug(Category.aps) { "ApsFullscreenAdapter:onAdClicked -> bidId:${dtbAdResponse.bidId}" }
            showListener?.onClicked()
        }

        override fun onAdLeftApplication(view: View?) {
            XMediatorLogger.debug(Category.aps) { "ApsFullscreenAdapter:onAdLeftApplication -> bidId:${dtbAdResponse.bidId}" }
        }

        override fun onAdOpen(view: View?) {
            XMediatorLogger.debug(Category.aps) { "ApsFullscreenAdapter:onAdOpen -> bidId:${dtbAdResponse.bidId}" }
            showListener?.onShowed()
        }

        override fun onAdClosed(view: View?) {
            XMediatorLogger.debug(Category.aps) { "ApsFullscreenAdapter:onAdClosed -> bidId:${dtbAdResponse.bidId}" }
            showListener?.onDismissed()
        }

        override fun onImpressionFired(view: View?) {
            XMediatorLogger.debug(Category.aps) { "ApsFullscreenAdapter:onImpressionFired -> bidId:${dtbAdResponse.bidId}" }
            showListener?.onNetworkImpression()
        }

        override fun onVideoCompleted(view: View?) {
            XMediatorLogger.debug(Category.aps) { "ApsFullscreenAdapter:onVideoCompleted -> bidId:${dtbAdResponse.bidId}" }
            // The reward is granted when the video completes, independent of when the ad is
            // closed.
            rewardListener?.onEarnReward()
        }

    }

    override fun onLoad() {
        val activity = activityWeakReference.get()
        XMediatorLogger.info(Category.aps) {
            "ApsFullscreenAdapter:onLoad -> renderingBundle:${
                dtbAdResponse.renderingBundle
            }"
        }
        // The activity may already be collected; the load then fails with no code and leaves
        // adView null.
        if (activity == null) {
            XMediatorLogger.error(Category.aps) { "ApsFullscreenAdapter:onLoad -> missing activity" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY")
            )
        } else {
            adView = DTBAdInterstitial(activity, FullscreenListener())
            // Renders the already won bid from the response rather than requesting a new ad.
            adView?.fetchAd(SDKUtilities.getBidInfo(dtbAdResponse))
        }
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.aps) { "ApsFullscreenAdapter:onShowed" }
        // Does nothing when onLoad never created the interstitial or onDestroy cleared it.
        adView?.show()
    }

    override fun onDestroy() {
        XMediatorLogger.debug(Category.aps) { "ApsFullscreenAdapter:onDestroy" }
        // Only drops the reference; no SDK teardown is called here.
        adView = null
    }
}
