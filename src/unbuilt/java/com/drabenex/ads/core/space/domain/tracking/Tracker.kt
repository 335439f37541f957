/*
 * Turns ad space events into tracked analytics events. As an observer, it maps each event type
 * through EVENT_TYPE_VALID and only logs types absent from that map. Properties are merged from
 * the tracker's custom properties, then the event's extra properties, then the ad config fields,
 * so later sources overwrite earlier keys. The name is the lowercased config type joined to the
 * mapped type, with fail_show refined by the "reason" property, which is left out of the sent
 * properties.
 */
package com.drabenex.ads.core.space.domain.tracking

import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.utils.Observer
import com.drabenex.xads.logger.AdsLogger
import java.util.Locale

class Tracker(
    private val trackingService: TrackingService,
) : Observer<AdSpaceEvent> {

    /**
     * Read on every notification, so a new value only affects events that arrive after it is set.
     */
    var customTrackingProperties: CustomTrackingProperties = CustomTrackingProperties.emptyTrackingProperties

    override fun notify(event: AdSpaceEvent) {
        // A null result means the event type has no mapping in EVENT_TYPE_VALID.
        createTrackedEventWith(event, customTrackingProperties)?.let { trackedEvent ->
            trackingService.track(trackedEvent)
        } ?: log("No tracking for $event")
    }

    private fun log(message: String) {
        AdsLogger.debug("tracker", message)
    }

    private fun createTrackedEventWith(
        adSpaceEvent: AdSpaceEvent,
        customTrackingProperties: CustomTrackingProperties
    ): TrackedEvent? =
        EVENT_TYPE_VALID[adSpaceEvent.type]?.let { eventType ->
            createEvent(adSpaceEvent, eventType, customTrackingProperties)
        }

    private fun createEvent(
        adSpaceEvent: AdSpaceEvent,
        eventType: String,
        customTrackingProperties: CustomTrackingProperties
    ): TrackedEvent {
        val properties = mutableMapOf<String, Any>().apply {
            putAll(customTrackingProperties.get())
            putAll(adSpaceEvent.extraTrackingProperties.get())
            // These config fields are put last, so they overwrite any custom or extra property
            // with the same key.
            with(adSpaceEvent.adConfig) {
                put("mediator", server)
                put("adunit_id", id)
                // Locale.US keeps lowercasing independent of the device locale.
                put("type", type.lowercase(Locale.US))
                put("xads_version", "V1")
            }
        }

        // Example: type "Rewarded" with COMPLETED gives "rewarded_close"; FAILED_SHOW with reason
        // "not_ready" gives "rewarded_not_ready".
        val eventName = "${adSpaceEvent.adConfig.type.lowercase(Locale.US)}_${parse(eventType, properties)}"
        val eventProperties = createEventProperties(properties)
        return TrackedEvent(eventName, eventProperties)
    }

    /**
     * Only fail_show is rewritten; every other mapped type is used as it is.
     */
    private fun parse(eventType: String, properties: Map<String, Any>): String =
        when (eventType) {
            FAIL_SHOW -> {
                failShowEvent(properties)
            }

            else -> {
                eventType
            }
        }

    private fun failShowEvent(properties: Map<String, Any>): String =
        properties[REASON_PROPERTY]?.let {
            // The reason can come from either merged source. A reason missing from the table, or
            // one that is not a matching string, falls back to "fail_to_show".
            FAIL_TO_SHOW_REASONS[it]
        } ?: FAIL_TO_SHOW_DEFAULT

    private fun createEventProperties(properties: MutableMap<String, Any>): Map<String, Any> {
        // This returns a new map without the reason key, because the reason only shapes the event
        // name.
        return properties - REASON_PROPERTY
    }

    companion object {
        private const val REASON_PROPERTY = "reason"
        private const val FAIL_TO_SHOW_DEFAULT = "fail_to_show"
        private const val FAIL_SHOW = "fail_show"

        private const val NOT_READY = "not_ready"

        /**
         * A "mediator" reason deliberately collapses to the generic fail_to_show name.
         */
        val FAIL_TO_SHOW_REASONS: Map<String, String> = mapOf(
            "not_available" to "not_available",
            NOT_READY to NOT_READY,
            "mediator" to FAIL_TO_SHOW_DEFAULT,
            "not_requested" to "not_requested"
        )

        /**
         * Event types missing from this map produce no tracking; note that COMPLETED is tracked as
         * "close".
         */
        val EVENT_TYPE_VALID: Map<AdSpaceEventType, String> = mapOf(
            AdSpaceEventType.REQUESTED to "request",
            AdSpaceEventType.FAILED_SHOW to FAIL_SHOW,
            AdSpaceEventType.LOADED to "load",
            AdSpaceEventType.FAILED_LOAD to "fail_to_load",
            AdSpaceEventType.INTENTION_SHOW to "intention_show",
            AdSpaceEventType.CLICK to "click",
            AdSpaceEventType.SHOW to "show",
            AdSpaceEventType.COMPLETED to "close",
            AdSpaceEventType.IMPRESSION to "impression",
            AdSpaceEventType.CANCELED to "cancel",
            AdSpaceEventType.STATUS_READY to "status_ready",
            AdSpaceEventType.STATUS_NOT_READY to "status_not_ready",
            AdSpaceEventType.PREBID to "prebid",
            AdSpaceEventType.RELOCATED to "relocate",
            AdSpaceEventType.NOT_READY to NOT_READY,
            AdSpaceEventType.HIDDEN to "hidden",
            AdSpaceEventType.NETWORK_IMPRESSION to "network_impression"
        )
    }

}
