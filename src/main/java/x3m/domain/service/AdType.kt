package x3m.domain.service

/**
 * The ad formats that TrackingService records events for.
 */
enum class AdType {
    Interstitial
}
