/*
 * Declares the ad operations callers use: interstitial, rewarded, banner, and placement-keyed
 * sponsored banners and interstitials. Either an implementation that only logs or one that
 * forwards to real actions can stand behind the same calls. Outcomes come back through lambdas
 * instead of return values, except for the rewarded availability check.
 */
package x3m.delegate

import android.app.Activity
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference

interface X3MDelegate {

  fun showInterstitial(
    activity: Activity,
    appTrackingProperties: Map<String, Any>,
    onSuccess: () -> Unit,
    onError: () -> Unit,
    lifecycleOwner: WeakReference<LifecycleOwner>
  )

  /**
   * onCanceled is a third outcome, kept separate from onError.
   */
  fun showRewarded(
    activity: Activity,
    appTrackingProperties: Map<String, Any>,
    onSuccess: () -> Unit,
    onError: () -> Unit,
    onCanceled: () -> Unit,
    lifecycleOwner: WeakReference<LifecycleOwner>
  )

  /**
   * The completion takes no arguments and returns nothing, so it carries no information about
   * which rewarded ad became available.
   */
  fun doWhenARewardedIsAvailable(completion: () -> Unit)

  fun hasAnyRewardedLoaded(): Boolean

  fun showBanner(
    containerView: ViewGroup,
    appTrackingProperties: Map<String, Any>
  )

  /**
   * In the sponsored methods, placementId selects which placement is loaded or shown.
   */
  fun loadSponsoredBanner(activity: Activity, placementId: String)

  fun showSponsoredBanner(
    placementId: String,
    containerView: ViewGroup,
    appTrackingProperties: Map<String, Any>
  )

  /**
   * The sponsored interstitial has separate load and show steps, like the sponsored banner. The
   * show step takes success and error lambdas, while the load step takes none.
   */
  fun loadSponsoredInterstitial(activity: Activity, placementId: String)

  fun showSponsoredInterstitial(
    placementId: String,
    activity: Activity,
    appTrackingProperties: Map<String, Any>,
    onSuccess: () -> Unit,
    onError: () -> Unit
  )
}
