/*
 * Contract for recording ad analytics. init is a suspending setup step, and each track method
 * records one kind of ad event for an AdType with its property map. trackInitialized records
 * startup time in seconds.
 */
package x3m.domain.service

interface TrackingService {
    suspend fun init()

    fun trackClick(adType: AdType, properties: Map<String, Any?>)
    fun trackFailToShow(adType: AdType, properties: Map<String, Any?>)
    fun trackClose(adType: AdType, properties: Map<String, Any?>)
    fun trackCloseWithError(adType: AdType, properties: Map<String, Any?>)
    fun trackCancel(adType: AdType, properties: Map<String, Any?>)
    fun trackLoad(adType: AdType, properties: Map<String, Any?>)
    fun trackImpression(adType: AdType, properties: Map<String, Any?>)
    fun trackInitialized(elapsedSeconds: Double)
}
