/*
 * Interstitial counterpart of the banner provider: it builds a PublisherAdRequest for a fullscreen
 * slot and lets AppMonet attach bids within the given timeout. onRequestReceived receives either
 * the plain request immediately or, after bidding, the request AppMonet returns.
 */
package com.drabenex.ads.google.dfp.prebid.appmonet

import android.webkit.ValueCallback
import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.space.domain.adapter.prebid.RequestConfig
import com.drabenex.ads.google.dfp.prebid.FullscreenAdRequestConfig
import com.drabenex.ads.google.dfp.prebid.isAppMonetEnabled
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.monet.bidder.AppMonet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class AppMonetInterstitialRequestProvider(private val timeout: Int) : AppMonetRequestProvider("appmonet_int") {

    override fun isEnabledFor(adAdapterConfiguration: AdAdapterConfiguration): Boolean =
        adAdapterConfiguration.isAppMonetEnabled()


    override fun provide(
        adAdapterConfiguration: AdAdapterConfiguration,
        requestConfig: RequestConfig,
        onRequestReceived: (PublisherAdRequest) -> Unit
    ) {
        val request = PublisherAdRequest.Builder().build()

        // Only fullscreen configs carry the publisherAdView that bidding needs. Anything else gets
        // the unbid request straight away.
        if (requestConfig !is FullscreenAdRequestConfig) {
            onRequestReceived(request)
            return
        }

        CoroutineScope(Dispatchers.IO).async {
            // Launched on the IO dispatcher, so delivery happens later from AppMonet's callback,
            // after track has seen the same request.
            AppMonet.addBids(requestConfig.publisherAdView, request, timeout, ValueCallback { adRequest ->
                track(adRequest)
                onRequestReceived(adRequest)
            })
        }

    }
}
