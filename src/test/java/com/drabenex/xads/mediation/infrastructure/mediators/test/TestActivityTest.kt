/*
 * Opens TestActivity with a listener that records outcome names and checks that each button
 * finishes the activity. The close button reports an impression at once and closed one second
 * later. The fail-to-show and skip buttons report failedToShow and canceled, and the silent close
 * reports nothing even two seconds later.
 */
package com.drabenex.xads.mediation.infrastructure.mediators.test

import android.os.Looper
import com.drabenex.xads.mediation.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TestActivityTest {

    private val calls = mutableListOf<String>()

    private val listener = object : TestAdListener {
        override fun onFailedToShow() { calls += "failedToShow" }
        override fun onCanceled() { calls += "canceled" }
        override fun onImpression() { calls += "impression" }
        override fun onClosed() { calls += "closed" }
    }

    /**
     * Each click gets a fresh activity, since every button finishes the activity it is on; all of
     * them share this listener and its calls list.
     */
    private fun click(buttonId: Int): TestActivity {
        val intent = TestActivity.newIntent(RuntimeEnvironment.getApplication(), listener)
        val activity = Robolectric.buildActivity(TestActivity::class.java, intent).setup().get()
        activity.findViewById<android.view.View>(buttonId).performClick()
        assertTrue(activity.isFinishing)
        return activity
    }

    @Test
    fun closeReportsTheImpressionThenClosedASecondLater() {
        click(R.id.close_button)
        assertEquals(listOf("impression"), calls)

        // The closed report waits on the main looper clock: it has not arrived at 999 ms and
        // arrives at exactly 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999))
        assertEquals(listOf("impression"), calls)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(listOf("impression", "closed"), calls)
    }

    @Test
    fun eachOtherButtonReportsItsOutcomeAndFinishes() {
        click(R.id.fail_to_show_button)
        click(R.id.skip_button)
        click(R.id.close_silently_button)
        // Advancing two seconds gives any delayed report, such as closed, time to arrive before
        // the comparison.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        assertEquals(listOf("failedToShow", "canceled"), calls)
    }
}
