/*
 * Forwards a show request straight to the injected InterstitialService, so callers hold one
 * invokable action. The activity, tracking properties, listener and weak lifecycle owner pass
 * through unchanged.
 */
package x3m.domain.action

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference
import x3m.domain.service.InterstitialService
import x3m.domain.service.ShowInterstitialListener

class ShowInterstitialAction(
    private val interstitialService: InterstitialService,
) {
    operator fun invoke(
        activity: Activity,
        appTrackingProperties: Map<String, Any>,
        listener: ShowInterstitialListener,
        lifecycleOwner: WeakReference<LifecycleOwner>
    ) {
        interstitialService.present(activity, appTrackingProperties, listener, lifecycleOwner)
    }
}
