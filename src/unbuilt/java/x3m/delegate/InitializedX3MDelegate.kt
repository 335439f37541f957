/*
 * Forwards each delegate call to an action object that X3MWrapperDI builds fresh for that call,
 * and turns the caller's plain lambdas into the listener interfaces those actions expect. No state
 * is kept here. Every method reads services through the DI object, so X3MWrapperDI.inject must
 * have run first, or the lateinit fields behind the provider functions throw on access. Results
 * reach the caller only through the callbacks, except for hasAnyRewardedLoaded, which returns a
 * Boolean.
 */
package x3m.delegate

import android.app.Activity
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import x3m.di.X3MWrapperDI
import x3m.domain.service.ShowInterstitialListener
import x3m.domain.service.ShowRewardedListener
import java.lang.ref.WeakReference

class InitializedX3MDelegate : X3MDelegate {

  /**
   * The anonymous listener only relays onSuccess and onError to the matching lambdas. The weak
   * lifecycle owner reference goes to the action unchanged.
   */
  override fun showInterstitial(
    activity: Activity,
    appTrackingProperties: Map<String, Any>,
    onSuccess: () -> Unit,
    onError: () -> Unit,
    lifecycleOwner: WeakReference<LifecycleOwner>
  ) {
    X3MWrapperDI.provideShowInterstitialAction()
      .invoke(
            activity,
            appTrackingProperties,
            object : ShowInterstitialListener {
              override fun onSuccess() {
                onSuccess.invoke()
              }

              override fun onError() {
                onError.invoke()
              }
            },
            lifecycleOwner
      )
  }

  override fun showRewarded(
    activity: Activity,
    appTrackingProperties: Map<String, Any>,
    onSuccess: () -> Unit,
    onError: () -> Unit,
    onCanceled: () -> Unit,
    lifecycleOwner: WeakReference<LifecycleOwner>
  ) {
    // The rewarded listener has three outcomes. Success, error and cancel each map one-to-one onto
    // the lambda of the same name.
    X3MWrapperDI.provideShowRewardedAction().invoke(
      activity,
      appTrackingProperties,
      object : ShowRewardedListener {
        override fun onSuccess() {
          onSuccess.invoke()
        }

        override fun onError() {
          onError.invoke()
        }

        override fun onCanceled() {
          onCanceled.invoke()
        }
      }
    )
  }

  override fun hasAnyRewardedLoaded(): Boolean {
    // The answer is computed when this is called, from the rewarded service shared inside
    // X3MWrapperDI, so two calls can differ.
    return X3MWrapperDI.provideHasAnyRewardedLoadedAction().invoke()
  }

  override fun doWhenARewardedIsAvailable(completion: () -> Unit) {
    // The completion is handed to the action as given. When it runs, or whether it runs, is up to
    // that action.
    X3MWrapperDI.provideDoWhenARewardedIsAvailableAction().invoke(completion)
  }

  override fun showBanner(
    containerView: ViewGroup,
    appTrackingProperties: Map<String, Any>
  ) {
    X3MWrapperDI.provideShowBannerAction()
      .invoke(
        containerView,
        appTrackingProperties,
      )
  }

  override fun loadSponsoredBanner(
    activity: Activity,
    placementId: String
  ) {
    // The activity and placementId are bound when the action is built, so it is invoked with no
    // arguments.
    X3MWrapperDI.provideLoadSponsoredBannerAction(activity, placementId).invoke()
  }

  override fun showSponsoredBanner(
    placementId: String,
    containerView: ViewGroup,
    appTrackingProperties: Map<String, Any>
  ) {
    // Here the placementId and container are bound at construction, and only the tracking
    // properties are passed at invoke time.
    X3MWrapperDI.provideShowSponsoredBannerAction(placementId, containerView)
      .invoke(
        appTrackingProperties,
      )
  }

  override fun loadSponsoredInterstitial(activity: Activity, placementId: String) {
    X3MWrapperDI.provideLoadSponsoredInterstitialAction(activity, placementId).invoke()
  }

  override fun showSponsoredInterstitial(
    placementId: String,
    activity: Activity,
    appTrackingProperties: Map<String, Any>,
    onSuccess: () -> Unit,
    onError: () -> Unit
  ) {
    // Only the placementId configures this action. The activity, tracking properties and adapted
    // listener are supplied on invoke.
    X3MWrapperDI.provideShowSponsoredInterstitialAction(placementId).invoke(
      activity,
      appTrackingProperties,
      object : ShowInterstitialListener {
        override fun onSuccess() {
          onSuccess.invoke()
        }

        override fun onError() {
          onError.invoke()
        }
      }
    )
  }
}
