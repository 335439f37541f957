/*
 * Checks the timing of the test banner's listener events by driving Robolectric's main looper
 * clock: the requested event fires during load, and loaded plus impression follow together at 500
 * ms unless the banner is destroyed first.
 */
package com.drabenex.xads.mediation.infrastructure.mediators.test

import android.os.Looper
import com.drabenex.xads.mediation.domain.model.BannerEventListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TestMediatedBannerViewTest {

    /**
     * Records each callback as its name paired with the properties it got, in call order, so one
     * assertion checks the whole sequence.
     */
    private val events = mutableListOf<Pair<String, Map<String, String>>>()

    private val banner = TestMediatedBannerView(
        RuntimeEnvironment.getApplication(),
        "unit-1",
        object : BannerEventListener {
            override fun onBannerRequested(properties: Map<String, String>) { events += "requested" to properties }
            override fun onBannerLoaded(properties: Map<String, String>) { events += "loaded" to properties }
            override fun onBannerImpression(properties: Map<String, String>) { events += "impression" to properties }
        }
    )

    private val properties = mapOf("mediator" to "test", "adunit_id" to "unit-1")

    /**
     * Moves the main looper's clock forward and runs the tasks that fall due, so delayed callbacks
     * fire without real waiting.
     */
    private fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun loadReportsRequestedAtOnceThenLoadedAndImpression() {
        banner.load()
        assertEquals(listOf("requested" to properties), events)

        // At 499 ms nothing more has fired, and one more millisecond reaches 500, pinning the
        // delay to that exact boundary.
        advance(499)
        assertEquals(1, events.size)
        advance(1)
        assertEquals(listOf("requested" to properties, "loaded" to properties, "impression" to properties), events)
    }

    @Test
    fun destroyWithinTheDelaySuppressesTheLoad() {
        banner.load()
        // Destroying at 300 ms, before the 500 ms point, and then advancing well past it shows the
        // pending load is dropped rather than delivered late.
        advance(300)
        banner.onDestroy()
        advance(1000)

        assertEquals(listOf("requested"), events.map { it.first })
    }
}
