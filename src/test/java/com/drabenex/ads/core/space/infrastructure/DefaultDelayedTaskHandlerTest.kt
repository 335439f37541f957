/*
 * Drives DefaultDelayedTaskHandler on the main looper's virtual clock: a started task runs once
 * its delay has fully elapsed, and cancel before then keeps it from running at all.
 */
package com.drabenex.ads.core.space.infrastructure

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DefaultDelayedTaskHandlerTest {

    private val handler = DefaultDelayedTaskHandler()
    private var runs = 0

    /**
     * Moves Robolectric's main-looper clock forward and runs whatever falls due on that looper.
     */
    private fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun taskRunsAfterTheDelay() {
        handler.start(200) { runs++ }

        advance(199)
        assertEquals(0, runs)
        advance(1)
        assertEquals(1, runs)
    }

    @Test
    fun cancelBeforeTheDelayDropsTheTask() {
        handler.start(200) { runs++ }
        advance(100)

        handler.cancel()
        advance(500)

        assertEquals(0, runs)
    }
}
