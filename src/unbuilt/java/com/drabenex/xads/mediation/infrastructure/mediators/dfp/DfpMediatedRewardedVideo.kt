/*
 * Loads and shows a Google Ad Manager rewarded ad for one ad unit and reports each stage to the
 * mediation listeners. load keeps the listener, then in a coroutine registers the request with the
 * lifecycle service, reports onRequested and starts RewardedAd.load with this object as callback.
 * onAdLoaded stores the ad, which makes isReady true until the shown ad is dismissed. show
 * attaches a content callback that forwards show events, and its reward handler sets
 * isRewardGranted, which is read when the ad is dismissed. Every event carries one map joining ad
 * unit properties, parsed response info and the current lifecycle property.
 */
package com.drabenex.xads.mediation.infrastructure.mediators.dfp

import android.app.Activity
import android.content.Context

import com.drabenex.xads.mediation.domain.model.FullscreenLoadEventListener
import com.drabenex.xads.mediation.domain.model.FullscreenShowEventListener
import com.drabenex.xads.mediation.domain.model.MediatedFullscreen
import com.drabenex.xads.mediation.domain.service.LifecycleService
import com.drabenex.xads.mediation.infrastructure.parser.GAMParser
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class DfpMediatedRewardedVideo(

    private val adUnit: String,
    private val context: Context,
    private val coroutineScope: CoroutineScope = MainScope(),
    private val gamParser: GAMParser = GAMParser(),
    private val lifecycleService: LifecycleService

    ) : RewardedAdLoadCallback(), MediatedFullscreen {

    /**
     * Set by load and read by the load callbacks; a callback that arrives before any load finds it
     * null and is dropped.
     */
    private var loadEventListener: FullscreenLoadEventListener? = null
    /**
     * Stays null until onAdLoaded and again once the shown ad is dismissed, so show does nothing
     * and isReady is false until a load succeeds.
     */
    private var rewardedAd: RewardedAd? = null
    private var job: Job? = null

    override fun onAdLoaded(rewardedAd: RewardedAd) {
        this.rewardedAd = rewardedAd
        loadEventListener?.onLoaded(properties(rewardedAd))
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        loadEventListener?.onFailedToLoad(properties(loadAdError))
    }

    override fun load(loadEventListener: FullscreenLoadEventListener) {
        this.loadEventListener = loadEventListener
        // The lifecycle request and onRequested run inside the scope's coroutine, in that order,
        // and RewardedAd.load starts last.
        job = coroutineScope.launch {
            lifecycleService.request(adUnit)
            loadEventListener.onRequested(dfpProperties(adUnit) + lifecycleProperty())
            val request = AdManagerAdRequest.Builder().build()
            // Reset before each load so a reward earned on an earlier show is not reported for the
            // new ad.
            isRewardGranted = false
            RewardedAd.load(context, adUnit, request, this@DfpMediatedRewardedVideo)
        }
    }

    override fun show(showEventListener: FullscreenShowEventListener) {

        rewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                showEventListener.onShown(properties)
            }

            override fun onAdImpression() {
                showEventListener.onImpression(properties)
            }

            override fun onAdClicked() {
                showEventListener.onClicked(properties)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                showEventListener.onFailedToShow(properties)
            }

            override fun onAdDismissedFullScreenContent() {
                // The reward is only reported once the ad has been closed
                if (isRewardGranted) showEventListener.onRewarded(properties)
                showEventListener.onDismissed(properties)
                rewardedAd = null
            }
        }

        rewardedAd?.let {
            // show needs context to be an Activity; the lambda is the reward listener, whose flag
            // is checked on dismissal.
            it.show(context as Activity) {
                isRewardGranted = true
            }
        }
    }

    override val isReady: Boolean get() = rewardedAd != null

    /**
     * Built fresh on each read, so events report the service's lifecycle state at the moment they
     * fire.
     */
    internal val properties: Map<String, Any>
        get() =
            dfpProperties(adUnit) +
                    properties(rewardedAd?.responseInfo) +
                    lifecycleProperty()


    private fun properties(rewardedAd: RewardedAd): Map<String, Any> =
        dfpProperties(adUnit) +
                properties(rewardedAd.responseInfo) +
                lifecycleProperty()

    private fun properties(loadAdError: LoadAdError): Map<String, Any> =
        dfpProperties(adUnit) +
                properties(loadAdError.responseInfo) +
                lifecycleProperty()

    /**
     * Null response info adds no keys.
     */
    private fun properties(responseInfo: ResponseInfo?): Map<String, Any> =
        responseInfo?.let { gamParser.parse(it, adUnit) } ?: mapOf()

    /**
     * Empty map when the service has no lifecycle for this ad unit.
     */
    private fun lifecycleProperty() = lifecycleService.getLifecycle(adUnit)?.property ?: mapOf()

    internal var isRewardGranted = false


}
