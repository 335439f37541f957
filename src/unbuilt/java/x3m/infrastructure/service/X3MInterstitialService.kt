/*
 * Shows interstitial ads through the XMediator SDK and turns the SDK's callbacks into listener
 * calls and analytics events. One SDK listener is registered at construction. present then stores
 * the caller's listener and tracking properties in fields that the callbacks read later, so
 * present must come before the events it expects. A failed show or a dismissal reports to the
 * stored listener through finish before the event is tracked.
 */
package x3m.infrastructure.service

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.x3mads.android.xmediator.core.api.InterstitialAds
import com.x3mads.android.xmediator.core.api.XMediatorAds
import java.lang.ref.WeakReference
import x3m.domain.service.AdType
import x3m.domain.service.InterstitialService
import x3m.domain.service.ShowInterstitialListener
import x3m.domain.service.TrackingService
import x3m.infrastructure.service.tracking_parsers.X3MParser
import x3m.infrastructure.service.tracking_parsers.properties

class X3MInterstitialService(
    private val trackingService: TrackingService,
    private val x3mParser: X3MParser
) : InterstitialService {
    /**
     * Set only by present and read by finish. A second present before the first ad ends replaces
     * it, so later callbacks go to the newer listener.
     */
    private var adListener: ShowInterstitialListener? = null
    private var appTrackingProperties: Map<String, Any>? = null
    private val interstitialListener = createInterstitialListener()

    init {
        // Registers once per instance on the SDK's shared interstitial object, so events for every
        // placement reach this listener.
        XMediatorAds.getInterstitial().addListener(interstitialListener)
    }

    override fun load() {
        // Requests an ad for each id in interstitialPlacements. Results arrive later through
        // onLoaded.
        interstitialPlacements.forEach {
            XMediatorAds.getInterstitial().load(it)
        }
    }

    override fun finish(success: Boolean) {
        if (success) {
            adListener?.onSuccess()
        } else {
            adListener?.onError()
        }
    }

    override fun present(
        activity: Activity,
        appTrackingProperties: Map<String, Any>,
        listener: ShowInterstitialListener,
        lifecycleOwner: WeakReference<LifecycleOwner>
    ) {
        this.appTrackingProperties = appTrackingProperties
        adListener = listener

        // The placement to show comes from the "space" entry. A missing or non-String value gives
        // an empty id; for example, mapOf("space" to 7) yields "".
        val placementId: String = appTrackingProperties["space"] as? String ?: ""
        // The SDK show call is posted to the activity's UI thread, so present may be called from
        // any thread and returns before the ad appears.
        activity.runOnUiThread {
            XMediatorAds.getInterstitial().show(activity, placementId)
        }
    }

    private fun createInterstitialListener() = object : InterstitialAds.Listener {
        override fun onLoaded(placementId: String, loadResult: LoadResult) {
            trackLoad(placementId, loadResult)
        }

        override fun onFailedToShow(placementId: String, showError: ShowError) {
            // Notifies the caller first, then records the failure by passing the SDK error and the
            // parsed properties to properties(...).
            finish(false)
            trackFailureToShow(placementId, showError)
        }

        override fun onDismissed(placementId: String) {
            finish(true)
            trackClose(placementId)
        }

        override fun onShowed(placementId: String) {}

        override fun onImpression(placementId: String, impressionData: ImpressionData) {
            trackImpression(placementId, impressionData)
        }

        override fun onClicked(placementId: String) {
            trackClick(placementId)
        }
    }

    private fun trackLoad(placementId: String, loadResult: LoadResult) {
        trackingService.trackLoad(
            AdType.Interstitial,
            x3mParser.getProperties(null, placementId, loadResult)
        )
    }

    private fun trackFailureToShow(placementId: String, showError: ShowError) {
        trackingService.trackFailToShow(
            AdType.Interstitial, properties(showError, x3mParser.getProperties(appTrackingProperties, placementId))
        )
    }

    private fun trackClose(placementId: String) {
        trackingService.trackClose(AdType.Interstitial, x3mParser.getProperties(appTrackingProperties, placementId))
    }

    private fun trackImpression(placementId: String, impressionData: ImpressionData) {
        // Impressions also give the parser the SDK's waterfall result.
        trackingService.trackImpression(
            AdType.Interstitial,
            x3mParser.getProperties(appTrackingProperties, placementId, impressionData.waterfallResult)
        )
    }

    private fun trackClick(placementId: String) {
        trackingService.trackClick(AdType.Interstitial, x3mParser.getProperties(appTrackingProperties, placementId))
    }
}
