/*
 * Simulates a banner for testing: load reports a request at once, then after 500 ms reports loaded
 * and impression, each with a map of mediator "test" and the ad unit. The delayed callback is
 * posted on the handler and removed in onDestroy, so destroying within the delay suppresses both
 * events.
 */
package com.drabenex.xads.mediation.infrastructure.mediators.test

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View

import com.drabenex.xads.mediation.R
import com.drabenex.xads.mediation.domain.model.BannerEventListener
import com.drabenex.xads.mediation.domain.model.MediatedBannerView

class TestMediatedBannerView(
    context: Context,
    private val adUnit: String,
    private val bannerEventListener: BannerEventListener,
    private val handler: Handler = Handler()
) : MediatedBannerView {

    /**
     * Inflated without a parent; the host attaches it through view.
     */
    private val testView = LayoutInflater.from(context)
        .inflate(R.layout.com_drabenex_xads_test_banner_view, null, false)

    override val view: View
        get() = testView

    /**
     * Loaded is always reported before impression, both in the same callback run.
     */
    private val successCallbacks: () -> Unit = {
        bannerEventListener.onBannerLoaded(properties)
        bannerEventListener.onBannerImpression(properties)
    }

    // Same instance for posting and removing, so onDestroy can cancel it
    private val delayedCallbacks = Runnable { successCallbacks() }

    private fun launchLoad() {
        bannerEventListener.onBannerRequested(properties)
        notifyDelayedCallbacks()
    }

    private fun notifyDelayedCallbacks() {
        handler.postDelayed(delayedCallbacks, 500)
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onDestroy() {
        handler.removeCallbacks(delayedCallbacks)
    }

    override fun load() {
        launchLoad()
    }

    /**
     * Rebuilt on each read; the key names are the companion constants.
     */
    private val properties get() = mapOf(MEDIATOR to "test", ADUNIT_ID to adUnit)

    companion object {
        const val MEDIATOR = "mediator"
        const val ADUNIT_ID = "adunit_id"
    }
}
