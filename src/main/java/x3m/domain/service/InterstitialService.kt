/*
 * Contract for an interstitial backend: load fetches ads, present shows one for a listener, and
 * finish reports the shown ad's outcome as success or failure.
 */
package x3m.domain.service

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference

interface InterstitialService {
    fun finish(success: Boolean)
    fun load()
    fun present(
        activity: Activity,
        appTrackingProperties: Map<String, Any>,
        listener: ShowInterstitialListener,
        lifecycleOwner: WeakReference<LifecycleOwner>
    )
}
