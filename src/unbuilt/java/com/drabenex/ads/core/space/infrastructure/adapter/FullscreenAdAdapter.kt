/*
 * Base for fullscreen ads that manages a load-and-show cycle and routes every event through one
 * notify method to both observers and the tracker. requestLoad starts a load only when the
 * subclass reports UNAVAILABLE and none is running, and opens a new lifecycle id and counter.
 * LOADED and FAILED_LOAD events close the load and record its outcome, which later explains any
 * FAILED_SHOW. Subclasses supply status, load and show, and may add per-event properties.
 */
package com.drabenex.ads.core.space.infrastructure.adapter

import android.app.Activity
import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdSpaceEventType.*
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.AdStatus.*
import com.drabenex.ads.core.space.domain.AdTargetConfig
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.CustomTrackingProperties.Companion.emptyTrackingProperties
import com.drabenex.ads.core.space.domain.activity
import com.drabenex.ads.core.space.domain.adapter.AdAdapter
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.utils.Observable
import com.drabenex.ads.core.utils.ObservableSupport
import com.drabenex.ads.core.utils.Observer
import java.util.UUID

abstract class FullscreenAdAdapter private constructor(
    override val adConfig: AdAdapterConfiguration,
    private val tracker: Tracker,
    private val isDebug: Boolean = false,
    private val observableSupport: ObservableSupport<AdSpaceEvent>
) : Observable<AdSpaceEvent>, AdAdapter {

    /**
     * Gives each adapter its own ObservableSupport, so observers are never shared between
     * instances.
     */
    constructor(
        adConfig: AdAdapterConfiguration,
        tracker: Tracker,
        isDebug: Boolean = false
    ) : this(adConfig, tracker, isDebug, ObservableSupport())

    private val adapterId = UUID.randomUUID().toString()
    private var lifecycleId = UUID.randomUUID()
    private var lifecycleCounter = 0
    private var failedToLoad = false
    private var loading: Boolean = false

    /**
     * Field initializers above run first, so the adapter id and the first lifecycle values exist
     * when the tracker receives them.
     */
    init {
        tracker.setCustomTrackingProperties(getAdapterProperties())
    }

    fun isDebug(): Boolean = isDebug
    protected fun getObservableSupport(): ObservableSupport<AdSpaceEvent> = observableSupport

    /**
     * Example: a FAILED_LOAD clears loading and sets failedToLoad, and a later LOADED clears
     * failedToLoad again; all other event types leave both flags alone.
     */
    override fun notify(event: AdSpaceEvent) {
        if (event.hasAnyTypeOf(LOADED, FAILED_LOAD)) {
            loading = false
            failedToLoad = event.has(FAILED_LOAD)
        }

        // Observers and the tracker both get the same enriched event, with observers notified
        // first.
        val updatedEvent = eventPropertiesHandler(event)
        observableSupport.notify(updatedEvent)
        tracker.notify(updatedEvent)
    }

    private fun eventPropertiesHandler(event: AdSpaceEvent): AdSpaceEvent {
        return if(event.hasAnyTypeOf(AdSpaceEventType.FAILED_SHOW)) {
            AdSpaceEvent(
                type = event.type,
                adConfig = event.adConfig,
                extraTrackingProperties = event.extraTrackingProperties + getFailureReasons(event.type))
        } else {
            event
        }
    }

    protected abstract fun status(): AdStatus

    protected abstract fun load()

    protected abstract fun show(activity: Activity)

    protected open fun doEventExtraProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties =
        emptyTrackingProperties

    private fun isUnavailable(): Boolean = status() == UNAVAILABLE

    private fun isAvailable(): Boolean = status() == AVAILABLE

    /**
     * Only AVAILABLE and UNAVAILABLE produce an event; any other status is returned silently.
     */
    override fun requestStatus(): AdStatus = status().also { notifyStatus(it) }

    private fun notifyStatus(status: AdStatus) {
        if (status === AVAILABLE) {
            notify(adEvent(STATUS_READY))
        } else if (status === UNAVAILABLE) {
            notify(adEvent(STATUS_NOT_READY))
        }
    }

    final override fun requestLoad() {
        // Repeated calls while a load is running, or while an ad is already available, are
        // ignored.
        if (isUnavailable() && !loading) {
            loading = true
            lifecycleId = UUID.randomUUID()
            lifecycleCounter++
            notify(adEvent(REQUESTED))
            load()
        }
    }

    protected fun adEvent(type: AdSpaceEventType): AdSpaceEvent =
        AdSpaceEvent(type, adConfig, getEventExtraProperties(type))

    final override fun showOn(target: AdTargetConfig) {
        if (isAvailable()) {
            notify(adEvent(INTENTION_SHOW))
            // The target must carry an activity; a null one throws before show runs.
            show(target.activity!!)
        } else if (isUnavailable()) {
            notify(adEvent(FAILED_SHOW))
        }
    }

    // Explains why a show attempt failed, based on the current load state
    private fun getFailureReasons(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties {
        // Status and flags are read at the time the event is handled. If the ad is available by
        // then the reason is mediator; if not, a running load gives not_ready, a failed one gives
        // not_available, and no load gives not_requested.
        return if(isShowEventFailed(adSpaceEventType)) {
            when {
                isAvailable() -> reasonProperties("mediator")
                loading -> reasonProperties("not_ready")
                failedToLoad -> reasonProperties("not_available")
                else -> reasonProperties("not_requested")
            }
        } else {
            emptyTrackingProperties
        }
    }

    private fun isShowEventFailed(adSpaceEventType: AdSpaceEventType) =
        adSpaceEventType == AdSpaceEventType.FAILED_SHOW

    private fun reasonProperties(reason: String): CustomTrackingProperties {
        return object : CustomTrackingProperties {
            override fun get() = mapOf<String, Any>("reason" to reason)
        }
    }

    override fun setCustomProperties(customTrackingProperties: CustomTrackingProperties) {
        // The adapter's own keys are sent again together with the caller's, so a new call replaces
        // earlier custom properties but keeps adapter_id and the lifecycle keys.
        tracker.setCustomTrackingProperties(getAdapterProperties() + customTrackingProperties)
    }

    private fun getAdapterProperties(): CustomTrackingProperties {
        return object : CustomTrackingProperties {
            /**
             * Each call builds the map from the current fields, so it reflects the lifecycle
             * opened by the latest requestLoad.
             */
            override fun get() =
                mapOf(
                    "adapter_id" to adapterId,
                    "lifecycle_id" to lifecycleId.toString(),
                    "lifecycle_counter" to lifecycleCounter
                )

        }
    }

    /**
     * Final so subclasses can only add properties through doEventExtraProperties.
     */
    final override fun getEventExtraProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties =
        doEventExtraProperties(adSpaceEventType)

    override fun clearObservers() {
        observableSupport.clearObservers()
    }

    override fun addObserver(observer: Observer<AdSpaceEvent>) {
        observableSupport.addObserver(observer)
    }

    override fun removeObserver(observer: Observer<AdSpaceEvent>) {
        observableSupport.removeObserver(observer)
    }
}
