/*
 * Wraps a Google Mobile Ads interstitial in the shared fullscreen-adapter contract. load builds a
 * fresh InterstitialAd with its listener and sends a new AdRequest. status reports whether that ad
 * has finished loading, and show displays it. The SDK listener callbacks are turned into ad-space
 * events sent through notify, so tracking follows the SDK's lifecycle rather than the calls made
 * here. Until load runs, interstitialAd is null: show then does nothing and status returns
 * UNAVAILABLE.
 */
package com.drabenex.ads.google.admob

import android.app.Activity
import android.content.Context
import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.space.infrastructure.adapter.FullscreenAdAdapter
import com.drabenex.ads.core.utils.TestDeviceInfo
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class AdmobInterstitialAdapter(private val activity: Activity,
                               adConfig: AdAdapterConfiguration,
                               tracker: Tracker,
                               isDebug: Boolean = false) : FullscreenAdAdapter(adConfig, tracker, isDebug) {
    /**
     * Replaced on each load, so status, show and the mediation name read the most recent request's
     * ad.
     */
    private var interstitialAd: InterstitialAd? = null

    private fun createInterstitial(configuration: AdAdapterConfiguration): InterstitialAd =
        InterstitialAd(activity).also {
            it.adUnitId = configuration.id
            it.adListener = createAdListener()
        }

    override fun doEventExtraProperties(adSpaceEventType: AdSpaceEventType) = object : CustomTrackingProperties {
        // REQUESTED events get no properties; other events get "ad_network" only when the SDK
        // reports a mediation adapter class name, and an empty map otherwise.
        override fun get(): Map<String, String> = when (adSpaceEventType) {
            AdSpaceEventType.REQUESTED -> emptyMap()
            else -> interstitialAd?.mediationAdapterClassName?.let { mapOf("ad_network" to it) }.orEmpty()
        }
    }

    override fun dispose() {

    }

    override fun load() {
        interstitialAd = createInterstitial(adConfig)
        val request = createAdRequest(activity, isDebug)

        interstitialAd?.loadAd(request)
    }

    override fun show(activity: Activity) {
        interstitialAd?.show()
    }

    override fun status(): AdStatus = if (interstitialAd?.isLoaded == true)
        AdStatus.AVAILABLE
    else
        AdStatus.UNAVAILABLE

    private fun createAdRequest(context: Context, isDebug: Boolean): AdRequest =
            AdRequest.Builder().run {
                // Test devices are registered only when isDebug is set; otherwise the request is
                // built bare.
                if (isDebug) {
                    addTestDevices(context, this)
                }
                build()
            }

    /**
     * Registers a fixed id plus the current device's id from TestDeviceInfo.
     */
    private fun addTestDevices(context: Context, builder: AdRequest.Builder) {
        val deviceInfo = TestDeviceInfo(context)
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
        builder.addTestDevice(deviceInfo.getDeviceId())
    }

    private fun createAdListener(): AdListener {
        return object : AdListener() {
            override fun onAdLoaded() {
                notify(adEvent(AdSpaceEventType.LOADED))
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                notify(adEvent(AdSpaceEventType.FAILED_LOAD))
            }

            /**
             * Opening is reported as two events, SHOW and then IMPRESSION, from the same callback.
             */
            override fun onAdOpened() {
                notify(adEvent(AdSpaceEventType.SHOW))
                notify(adEvent(AdSpaceEventType.IMPRESSION))
            }

            override fun onAdLeftApplication() {
                notify(adEvent(AdSpaceEventType.CLICK))
            }

            /**
             * Closing also counts as COMPLETED, since this adapter has no reward step to wait for.
             */
            override fun onAdClosed() {
                notify(adEvent(AdSpaceEventType.CLOSED))
                notify(adEvent(AdSpaceEventType.COMPLETED))
            }
        }
    }

}
