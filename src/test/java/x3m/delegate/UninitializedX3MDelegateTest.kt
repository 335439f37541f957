/*
 * Verifies that a delegate used before initialization ignores every request: none of the passed
 * callbacks run, no rewarded ad is reported as loaded, and the nine calls together leave exactly
 * eight identical log entries under the X3M tag.
 */
package x3m.delegate

import android.app.Activity
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class UninitializedX3MDelegateTest {

    @Test
    fun everyCallLogsAndNoCallbackRuns() {
        val delegate = UninitializedX3MDelegate()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        val owner = WeakReference<LifecycleOwner>(null)
        val properties = mapOf<String, Any>("placement" to "home")
        var callbacks = 0
        // One counter lambda fills every callback slot, so a single zero check at the end covers
        // all of them.
        val callback = { callbacks++; Unit }

        delegate.showInterstitial(activity, properties, callback, callback, owner)
        delegate.showRewarded(activity, properties, callback, callback, callback, owner)
        assertFalse(delegate.hasAnyRewardedLoaded())
        delegate.doWhenARewardedIsAvailable(callback)
        delegate.showBanner(container, properties)
        delegate.loadSponsoredBanner(activity, "p1")
        delegate.showSponsoredBanner("p1", container, properties)
        delegate.loadSponsoredInterstitial(activity, "p2")
        delegate.showSponsoredInterstitial("p2", activity, properties, callback, callback)

        assertEquals(0, callbacks)
        // Compares the whole X3M log list, so an extra, missing or reworded message fails the
        // test.
        assertEquals(List(8) { "X3M not Initialized" }, ShadowLog.getLogsForTag("X3M").map { it.msg })
    }
}
