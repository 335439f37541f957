package com.drabenex.xads.mediation.domain.model

/**
 * Banner events, each with the properties that describe the banner.
 */
interface BannerEventListener {
    fun onBannerRequested(properties: Map<String, String>)
    fun onBannerLoaded(properties: Map<String, String>)
    fun onBannerImpression(properties: Map<String, String>)
}
