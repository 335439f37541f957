/*
 * Turns an APS bid response into a mediation banner. load builds a DTBAdView wired to the inner
 * listener, passes it the bid info taken from the response, and exposes the view right away,
 * before APS reports success or failure. The listener then maps APS callbacks onto the mediation
 * load and show listeners. These listeners are read through safe calls, so any callback that fires
 * before they are assigned is lost.
 */
package com.drabenex.xmediator.mediation.aps.adapter.mediation

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.amazon.device.ads.DTBAdBannerListener
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdView
import com.amazon.device.ads.SDKUtilities
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.aps.utils.aps

class ApsBannerAdapter(
    private val context: Context,
    private val dtbAdResponse: DTBAdResponse
) : BannerAdapter {

    override var loadListener: LoadableListener? = null

    override var showListener: AdapterShowListener? = null

    override var networkImpressionAware: Boolean = true

    override var view: View? = null

    private var adView: DTBAdView? = null

    override fun load() {
        XMediatorLogger.debug(Category.aps) { "ApsBannerAdapter:load -> dtbAdResponse:" + dtbAdResponse.renderingBundle }
        // Because BannerListener is an inner class, each callback reads the adapter's current
        // listener fields instead of values captured here.
        adView = DTBAdView(context, BannerListener())
        // The banner is fetched from bid info derived from the constructor's response, so no other
        // request parameters are built.
        val bidInfo = SDKUtilities.getBidInfo(dtbAdResponse)
        adView?.apply {
            fetchAd(bidInfo)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }

        // The view is set synchronously, so it is non-null after load even if onAdFailed fires
        // later.
        view = adView
    }

    /**
     * Only logs. adView and view are not released or cleared.
     */
    override fun destroy() {
        XMediatorLogger.debug(Category.aps) { "ApsBannerAdapter:destroy" }
    }

    inner class BannerListener : DTBAdBannerListener {
        override fun onAdLoaded(view: View?) {
            XMediatorLogger.debug(Category.aps) { "ApsBannerAdapter:onAdLoaded -> bidId:" + dtbAdResponse.bidId + " View " + view }
            loadListener?.onLoaded()
        }

        override fun onAdFailed(view: View?) {
            XMediatorLogger.debug(Category.aps) { "ApsBannerAdapter:onAdFailed -> bidId:" + dtbAdResponse.bidId + " View " + view }
            // The callback carries no error detail, so every failure is reported as RequestFailed
            // with code 0.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(0))
        }

        override fun onAdClicked(view: View?) {
            XMediatorLogger.debug(Category.aps) { "ApsBannerAdapter:onAdClicked -> bidId:" + dtbAdResponse.bidId + " View " + view }
            showListener?.onClicked()
        }

        /**
         * Leaving the application is logged but not forwarded to any listener.
         */
        override fun onAdLeftApplication(view: View?) {
            XMediatorLogger.debug(Category.aps) { "ApsBannerAdapter:onAdLeftApplication -> bidId:" + dtbAdResponse.bidId + " View " + view }
        }

        override fun onAdOpen(view: View?) {
            XMediatorLogger.debug(Category.aps) { "ApsBannerAdapter:onAdOpen -> bidId:" + dtbAdResponse.bidId + " View " + view }
            showListener?.onShowed()
        }

        override fun onAdClosed(view: View?) {
            XMediatorLogger.debug(Category.aps) { "ApsBannerAdapter:onAdClosed -> bidId:" + dtbAdResponse.bidId + " View " + view }
            showListener?.onDismissed()
        }

        /**
         * Paired with networkImpressionAware being true, the network's own impression reaches the
         * show listener here.
         */
        override fun onImpressionFired(view: View?) {
            XMediatorLogger.debug(Category.aps) { "ApsBannerAdapter:onImpressionFired -> bidId:" + dtbAdResponse.bidId + " View " + view }
            showListener?.onNetworkImpression()
        }
    }
}
