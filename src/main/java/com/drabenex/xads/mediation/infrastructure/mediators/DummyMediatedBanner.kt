/*
 * Implements MediatedBannerView as a banner that loads nothing: each lifecycle call only writes a
 * debug log line under its tag.
 */
package com.drabenex.xads.mediation.infrastructure.mediators

import android.util.Log
import android.view.View

import com.drabenex.xads.mediation.domain.model.MediatedBannerView

class DummyMediatedBanner : MediatedBannerView {
    /**
     * Log tag shared by every method below.
     */
    private val tag = "DummyBanner"

    override val view: View
        get() = TODO("Not yet implemented")

    override fun load() {
        Log.d(tag, "isReady")
    }

    override fun onResume() {
        Log.d(tag, "isReady")
    }

    override fun onPause() {
        Log.d(tag, "isReady")
    }

    override fun onDestroy() {
        Log.d(tag, "isReady")
    }
}
