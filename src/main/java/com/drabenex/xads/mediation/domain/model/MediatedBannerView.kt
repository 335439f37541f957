package com.drabenex.xads.mediation.domain.model

import android.view.View

/**
 * A banner from one mediator: the host attaches view and forwards its lifecycle.
 */
interface MediatedBannerView {
    val view: View
    fun load()
    fun onResume()
    fun onPause()
    fun onDestroy()
}
