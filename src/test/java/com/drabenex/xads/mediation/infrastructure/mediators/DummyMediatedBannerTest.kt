/*
 * Checks that load and the three lifecycle calls of DummyMediatedBanner each log "isReady" under
 * the DummyBanner tag, giving four lines for four calls.
 */
package com.drabenex.xads.mediation.infrastructure.mediators

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DummyMediatedBannerTest {

    @Test
    fun lifecycleCallsOnlyLog() {
        val banner = DummyMediatedBanner()

        banner.load()
        banner.onResume()
        banner.onPause()
        banner.onDestroy()

        assertEquals(List(4) { "isReady" }, ShadowLog.getLogsForTag("DummyBanner").map { it.msg })
    }
}
