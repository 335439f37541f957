/*
 * Keeps the wrapper's whole service graph in a process-wide singleton and builds action objects
 * from it on demand. inject must run before any provide function. It stores the caller's settings
 * and creates every service, giving one tracking service and one X3MParser to the banner,
 * interstitial, rewarded and sponsored services. Each provide function wraps the stored services
 * in a new action on every call, so actions are throwaway while services are shared. A provider
 * called before inject throws UninitializedPropertyAccessException. Calling inject again replaces
 * every service.
 */
package x3m.di

import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import com.drabenex.xads.domain.Environment
import com.drabenex.xads.domain.ExternalTrackingService
import x3m.domain.action.DoWhenARewardedIsAvailableAction
import x3m.domain.action.HasAnyRewardedLoadedAction
import x3m.domain.action.InitializeAction
import x3m.domain.action.ShowBannerAction
import x3m.domain.action.ShowInterstitialAction
import x3m.domain.action.ShowRewardedAction
import x3m.domain.action.sponsored.LoadSponsoredBannerAction
import x3m.domain.action.sponsored.LoadSponsoredInterstitialAction
import x3m.domain.action.sponsored.ShowSponsoredBannerAction
import x3m.domain.action.sponsored.ShowSponsoredInterstitialAction
import x3m.domain.service.BannerService
import x3m.domain.service.InterstitialService
import x3m.domain.service.MediationService
import x3m.domain.service.MetricsService
import x3m.domain.service.RewardedService
import x3m.domain.service.TrackingService
import x3m.domain.service.sponsored.SponsoredBannerService
import x3m.domain.service.sponsored.SponsoredInterstitialService
import x3m.infrastructure.service.MetricsServiceDefault
import x3m.infrastructure.service.X3MBannerService
import x3m.infrastructure.service.X3MInterstitialService
import x3m.infrastructure.service.X3MInterstitialServiceWithVAR
import x3m.infrastructure.service.X3MMediationService
import x3m.infrastructure.service.X3MRewardedService
import x3m.infrastructure.service.X3MTrackingService
import x3m.infrastructure.service.sponsored.X3MSponsoredBannerService
import x3m.infrastructure.service.sponsored.X3MSponsoredInterstitialService
import x3m.infrastructure.service.tracking_parsers.DefaultLifecyleRepository
import x3m.infrastructure.service.tracking_parsers.LifecycleRepository
import x3m.infrastructure.service.tracking_parsers.LifecycleService
import x3m.infrastructure.service.tracking_parsers.X3MParser

object X3MWrapperDI {

  /**
   * These are lateinit because they can only be built once inject supplies the activity and
   * tracking services. Reading any of them earlier throws.
   */
  private lateinit var bannerService: BannerService
  private lateinit var interstitialService: InterstitialService
  private lateinit var rewardedService: RewardedService
  private lateinit var metricsService: MetricsService
  private lateinit var mediationService: MediationService
  private lateinit var trackerService: TrackingService
  private lateinit var sponsoredBannerService: SponsoredBannerService
  private lateinit var sponsoredInterstitialService: SponsoredInterstitialService

  /**
   * These hold copies of inject's arguments. Of them, only tags is read later, by
   * provideInitializeAction.
   */
  private lateinit var tags: Set<String>
  private lateinit var userId: String
  /**
   * This has a false default instead of lateinit because Kotlin does not allow lateinit on a
   * primitive type such as Boolean.
   */
  private var isTablet: Boolean = false
  private lateinit var environment: Environment

  fun inject(
    activity: Activity,
    userId: String,
    normalizedUserId: String,
    isTablet: Boolean,
    tags: Set<String>,
    environment: Environment,
    appTrackingService: ExternalTrackingService,
    notSampleableGameTrackingService: com.drabenex.xads.domain.TrackingService?,
    debug: Boolean,
    varEnabled: Boolean
  ) {

    this.userId = userId
    this.environment = environment
    this.tags = tags
    this.isTablet = isTablet

    val application: Application = activity.application

    // The metrics service receives the Application rather than the activity, together with the
    // normalized user id. The plain userId is not passed to it.
    metricsService = MetricsServiceDefault(
      application, appTrackingService, notSampleableGameTrackingService, normalizedUserId
    )

    // One repository, one lifecycle service and one parser are created here and shared by every ad
    // service. Any state the parser keeps is therefore common to all of them.
    val lifecycleRepository: LifecycleRepository = DefaultLifecyleRepository()
    val lifecycleService = LifecycleService(lifecycleRepository)
    val x3mTrackingParser = X3MParser(lifecycleService = lifecycleService)

    // trackerService must be assigned before the services below are built. getInterstitialService
    // reads this field directly instead of taking it as a parameter.
    trackerService = X3MTrackingService(appTrackingService, notSampleableGameTrackingService)
    // The debug flag only reaches the mediation service.
    mediationService = X3MMediationService(debug)
    bannerService = X3MBannerService(trackerService, x3mTrackingParser, isTablet)

    interstitialService = getInterstitialService(x3mTrackingParser, varEnabled)

    rewardedService = X3MRewardedService(trackerService, x3mTrackingParser)

    sponsoredBannerService =
      X3MSponsoredBannerService(trackerService, x3mTrackingParser, isTablet)
    sponsoredInterstitialService =
      X3MSponsoredInterstitialService(trackerService, x3mTrackingParser)
  }

  /**
   * When varEnabled is true this picks X3MInterstitialServiceWithVAR, and when false the plain
   * X3MInterstitialService. Both get the same tracker and parser.
   */
  private fun getInterstitialService(
    x3mTrackingParser: X3MParser,
    varEnabled: Boolean
  ): InterstitialService =
    if (varEnabled) {
      X3MInterstitialServiceWithVAR(trackerService, x3mTrackingParser)
    } else {
      X3MInterstitialService(trackerService, x3mTrackingParser)
    }

  // actions
  fun provideInitializeAction() = InitializeAction(
    mediationService,
    bannerService,
    interstitialService,
    rewardedService,
    metricsService,
    trackerService,
    tags
  )

  /**
   * Like every provider here, this returns a new action each call and caches nothing. The rewarded
   * availability and show actions all wrap the same rewardedService.
   */
  fun provideDoWhenARewardedIsAvailableAction() =
    DoWhenARewardedIsAvailableAction(rewardedService)

  fun provideHasAnyRewardedLoadedAction() = HasAnyRewardedLoadedAction(rewardedService)

  fun provideShowBannerAction() = ShowBannerAction(bannerService)

  fun provideShowInterstitialAction() = ShowInterstitialAction(interstitialService)

  fun provideShowRewardedAction() = ShowRewardedAction(rewardedService)

  // Sponsored
  fun provideLoadSponsoredBannerAction(activity: Activity, placementId: String) =
    LoadSponsoredBannerAction(
      activity,
      placementId,
      sponsoredBannerService
    )

  /**
   * The sponsored actions bind their placement and view or activity at construction, so each call
   * yields an action for one placement. Load and show both use the single sponsoredBannerService.
   */
  fun provideShowSponsoredBannerAction(placementId: String, container: ViewGroup) =
    ShowSponsoredBannerAction(
      placementId,
      container,
      sponsoredBannerService
    )

  fun provideLoadSponsoredInterstitialAction(activity: Activity, placementId: String) =
    LoadSponsoredInterstitialAction(
      activity,
      placementId,
      sponsoredInterstitialService
    )

  /**
   * The sponsored interstitial load and show actions share sponsoredInterstitialService. As a
   * result, a load and a later show for the same placementId go through one service instance.
   */
  fun provideShowSponsoredInterstitialAction(placementId: String) =
    ShowSponsoredInterstitialAction(
      placementId,
      sponsoredInterstitialService
    )
}
