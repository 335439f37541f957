/*
 * Adapts a Google Ad Manager publisher interstitial to the fullscreen-ad framework. load builds a
 * fresh interstitial with a listener, then passes a request config to the prebid request provider,
 * whose callback gets the request and loads the ad. The listener turns SDK callbacks into ad space
 * events, and tracking extras combine the mediation network name with the provider's own
 * properties. The adapter registers with the provider when it is built and unregisters only in
 * dispose.
 */
package com.drabenex.ads.google.dfp

import android.app.Activity

import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.space.infrastructure.adapter.FullscreenAdAdapter
import com.drabenex.ads.core.utils.Observer
import com.drabenex.ads.core.utils.TestDeviceInfo
import com.drabenex.ads.google.dfp.prebid.FullscreenAdRequestConfig
import com.drabenex.ads.google.dfp.prebid.PrebidDfpRequestProvider
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd

class DfpInterstitialAdapter(
        private val activity: Activity,
        adConfig: AdAdapterConfiguration,
        tracker: Tracker,
        private val segmentProperties: CustomSegmentProperties,
        private val requestProvider: PrebidDfpRequestProvider,
        isDebug: Boolean = false
) : FullscreenAdAdapter(adConfig, tracker, isDebug), Observer<AdSpaceEvent> {

    /**
     * Replaced on every load and null before the first one, so until then show does nothing and
     * status reports UNAVAILABLE.
     */
    private var interstitialAd: PublisherInterstitialAd? = null

    init {
        // Registration happens at construction, so the adapter stays attached to the provider
        // until dispose is called.
        requestProvider.addObserver(this)
    }

    override fun dispose() {
        requestProvider.removeObserver(this)
    }

    override fun doEventExtraProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties =
            CustomTrackingProperties.from(getMediationProperties(adSpaceEventType)) +
                    requestProvider.getEventExtraProperties(adSpaceEventType)

    override fun load() {
        // Each load builds a new ad object with its own listener and drops the adapter's reference
        // to the previous one.
        interstitialAd = createInterstitial(getAdConfig())
        val deviceId = TestDeviceInfo(activity).getDeviceId()
        // The non-null assertion holds because the field was assigned two lines above.
        val requestConfig = FullscreenAdRequestConfig(interstitialAd!!, segmentProperties, isDebug(), deviceId)
        // The lambda reads the field when the provider calls back, so if load runs again first,
        // the request goes to the newer ad object.
        requestProvider.provide(getAdConfig(), requestConfig) { interstitialAd?.loadAd(it) }
    }

    override fun show(activity: Activity) {
        interstitialAd?.show()
    }

    /**
     * A null ad gives null rather than true, so it counts as UNAVAILABLE.
     */
    override fun status(): AdStatus = if (interstitialAd?.isLoaded == true) AdStatus.AVAILABLE else AdStatus.UNAVAILABLE

    private fun createInterstitial(configuration: AdAdapterConfiguration): PublisherInterstitialAd =
            PublisherInterstitialAd(activity)
                    .also {
                        it.adUnitId = configuration.getId()

                        it.adListener = createAdListener()
                    }

    /**
     * REQUESTED always gives an empty map; other types give one ad_network entry holding the SDK's
     * mediation adapter class name, or an empty map when the ad or that name is null.
     */
    private fun getMediationProperties(type: AdSpaceEventType): Map<String, String> {
        return if (type == AdSpaceEventType.REQUESTED) {
            emptyMap()
        } else {
            interstitialAd?.mediationAdapterClassName?.let {
                mapOf("ad_network" to it)
            } ?: emptyMap()
        }
    }

    private fun createAdListener() = object : AdListener() {

        // A close is reported as CLOSED, then COMPLETED.
        override fun onAdClosed() {
            notify(adEvent(AdSpaceEventType.CLOSED))
            notify(adEvent(AdSpaceEventType.COMPLETED))

        }

        override fun onAdFailedToLoad(errorCode: Int) {
            notify(adEvent(AdSpaceEventType.FAILED_LOAD))
        }

        // Leaving the application is reported as a CLICK event.
        override fun onAdLeftApplication() =
                notify(adEvent(AdSpaceEventType.CLICK))

        override fun onAdLoaded() =
                notify(adEvent(AdSpaceEventType.LOADED))

        // Opening is reported as SHOW and then IMPRESSION, in that order.
        override fun onAdOpened() {
            notify(adEvent(AdSpaceEventType.SHOW))
            notify(adEvent(AdSpaceEventType.IMPRESSION))
        }
    }
}
