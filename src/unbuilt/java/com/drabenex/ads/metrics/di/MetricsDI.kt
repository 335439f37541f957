/*
 * Holds the metrics dependencies as one process-wide object. Call inject before either provide
 * method, because the lateinit fields throw until it runs. Inject builds one XAdsTrackingService
 * from the external service and the optional bypass service. Both providers hand out that shared
 * instance, directly or wrapped in a TrackEvent.
 */
package com.drabenex.ads.metrics.di

import android.app.Application
import com.drabenex.ads.metrics.action.TrackEvent
import com.drabenex.ads.metrics.domain.CrashLogger
import com.drabenex.ads.metrics.domain.tracker.TrackingService
import com.drabenex.ads.metrics.domain.tracker.XAdsTrackingService

object MetricsDI {

    private lateinit var crashLogger: CrashLogger
    private lateinit var application: Application
    /**
     * Optional service, so it is nullable instead of lateinit. It is passed as-is, even when null,
     * to the tracking service.
     */
    private var byPassTrackingService: TrackingService? = null
    private lateinit var externalTrackingService: TrackingService
    private lateinit var trackingService: XAdsTrackingService

    fun inject(
        application: Application,
        crashLogger: CrashLogger,
        externalTrackingService: TrackingService,
        byPassTrackingService: TrackingService?
    ) {
        this.crashLogger = crashLogger
        this.application = application
        this.externalTrackingService = externalTrackingService
        this.byPassTrackingService = byPassTrackingService
        // Rebuilt on every inject, so a repeated call replaces the service seen by later provide
        // calls.
        trackingService = XAdsTrackingService(this.externalTrackingService, this.byPassTrackingService)
    }

    /**
     * Each call returns a new TrackEvent, but all of them share the same tracking service.
     */
    fun provideTrackEvent(): TrackEvent = TrackEvent(trackingService)

    fun provideTrackingService(): TrackingService = trackingService
}
