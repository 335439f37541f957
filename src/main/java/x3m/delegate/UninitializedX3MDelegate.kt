/*
 * Stands in for the delegate when the wrapper has not been set up. Nearly every method only writes
 * a debug line tagged "X3M" and returns, so no callback passed in is ever invoked.
 * hasAnyRewardedLoaded reports false, and loadSponsoredInterstitial does not even log.
 */
package x3m.delegate

import android.app.Activity
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.drabenex.xads.logger.AdsLogger
import java.lang.ref.WeakReference

class UninitializedX3MDelegate : X3MDelegate {

  override fun showInterstitial(
    activity: Activity,
    appTrackingProperties: Map<String, Any>,
    onSuccess: () -> Unit,
    onError: () -> Unit,
    lifecycleOwner: WeakReference<LifecycleOwner>
  ) {
    logError()
  }

  override fun showRewarded(
    activity: Activity,
    appTrackingProperties: Map<String, Any>,
    onSuccess: () -> Unit,
    onError: () -> Unit,
    onCanceled: () -> Unit,
    lifecycleOwner: WeakReference<LifecycleOwner>
  ) {
    logError()
  }

  /**
   * This always returns false here, so any caller that checks this before showing a rewarded ad
   * skips it.
   */
  override fun hasAnyRewardedLoaded(): Boolean {
    logError()
    return false
  }

  override fun doWhenARewardedIsAvailable(completion: () -> Unit) {
    // The completion is dropped and never called.
    logError()
  }

  override fun showBanner(
    containerView: ViewGroup,
    appTrackingProperties: Map<String, Any>
  ) {
    logError()
  }

  override fun loadSponsoredBanner(activity: Activity, placementId: String) {
    logError()
  }

  override fun showSponsoredBanner(
    placementId: String,
    containerView: ViewGroup,
    appTrackingProperties: Map<String, Any>
  ) {
    logError()
  }

  /**
   * This returns Unit with no log line, unlike every other method in this class.
   */
  override fun loadSponsoredInterstitial(activity: Activity, placementId: String) = Unit

  override fun showSponsoredInterstitial(
    placementId: String,
    activity: Activity,
    appTrackingProperties: Map<String, Any>,
    onSuccess: () -> Unit,
    onError: () -> Unit
  ) {
    logError()
  }

  /**
   * Every method except loadSponsoredInterstitial uses this, and it logs only at debug level.
   */
  private fun logError() {
    AdsLogger.debug("X3M", "X3M not Initialized")
  }
}
