/*
 * Checks that the show-interstitial action is a pass-through: invoking it hands the activity,
 * tracking properties, listener and lifecycle owner reference to the service's present method
 * once, in the same order.
 */
package x3m.domain.action

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import x3m.domain.service.InterstitialService
import x3m.domain.service.ShowInterstitialListener
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class ShowInterstitialActionTest {

    @Test
    fun handsTheRequestToTheService() {
        val presented = mutableListOf<List<Any>>()
        // The fake service ignores finish and load and records the arguments of each present call
        // as one list.
        val service = object : InterstitialService {
            override fun finish(success: Boolean) = Unit
            override fun load() = Unit
            override fun present(
                activity: Activity,
                appTrackingProperties: Map<String, Any>,
                listener: ShowInterstitialListener,
                lifecycleOwner: WeakReference<LifecycleOwner>
            ) {
                presented += listOf(activity, appTrackingProperties, listener, lifecycleOwner)
            }
        }
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val properties = mapOf<String, Any>("placement" to "level_end")
        val listener = object : ShowInterstitialListener {
            override fun onSuccess() = Unit
            override fun onError() = Unit
        }
        val owner = WeakReference<LifecycleOwner>(null)

        // The action is built with the service and then called like a function, taking the same
        // four arguments that present receives.
        ShowInterstitialAction(service)(activity, properties, listener, owner)

        // A one-element outer list shows that present ran exactly once, and the equal inner list
        // shows that each argument arrived unchanged and in order.
        assertEquals(listOf(listOf(activity, properties, listener, owner)), presented)
    }
}
