/*
 * Builds the ad request for a banner slot, letting AppMonet add its bids first when the config
 * carries a banner view. Callers get the result only through onRequestReceived. It fires either at
 * once with a plain request or later from AppMonet's callback. Enabling depends only on the prebid
 * partner list.
 */
package com.drabenex.ads.google.dfp.prebid.appmonet

import android.webkit.ValueCallback
import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.space.domain.adapter.prebid.RequestConfig
import com.drabenex.ads.google.dfp.prebid.BannerAdRequestConfig
import com.drabenex.ads.google.dfp.prebid.isAppMonetEnabled
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.monet.bidder.AppMonet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class AppMonetBannerRequestProvider(private val timeout: Int) : AppMonetRequestProvider("appmonet_ban") {
    override fun isEnabledFor(adAdapterConfiguration: AdAdapterConfiguration): Boolean =
        adAdapterConfiguration.isAppMonetEnabled()

    override fun provide(
        adAdapterConfiguration: AdAdapterConfiguration,
        requestConfig: RequestConfig,
        onRequestReceived: (PublisherAdRequest) -> Unit
    ) {
        val request = PublisherAdRequest.Builder().build()

        // Other config types have no banner view to bid on, so the bare request is delivered
        // synchronously and no bidding runs.
        if (requestConfig !is BannerAdRequestConfig) {
            onRequestReceived(request)
            return
        }
        // Bid using AppMonet header bidding
        CoroutineScope(Dispatchers.IO).async {
            AppMonet.addBids(
                requestConfig.publisherAdView, request, timeout,
                ValueCallback { adRequest ->
                track(adRequest)
                onRequestReceived(adRequest)
            })
        }
    }


}
