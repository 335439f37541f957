package com.drabenex.xads.mediation.infrastructure.mediators.test

/**
 * Outcomes that the buttons of TestActivity report.
 */
interface TestAdListener {
    fun onFailedToShow()
    fun onCanceled()
    fun onImpression()
    fun onClosed()
}
