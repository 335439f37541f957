/*
 * Decides which header-bidding partners a configuration turns on by reading its "prebid" extra as
 * a comma-separated list. Each is-enabled check parses that list again and tests it for one
 * partner key.
 */
package com.drabenex.ads.google.dfp.prebid

import com.drabenex.ads.core.config.domain.AdAdapterConfiguration

private val defaultPartners =
    listOf(Prebidders.RICH_AUDIENCE, Prebidders.AMAZON_PUBLISHER_SERVICE, Prebidders.APPMONET)

private fun AdAdapterConfiguration.parsePrebidPartners(): List<String> {
    // Entries are trimmed, so "aps , appmonet" becomes [aps, appmonet] and leaves Rich Audience
    // off. A missing extra falls back to all three partners.
    return extras["prebid"]?.split(",")?.map { extra -> extra.trim() }
        ?: defaultPartners
}

fun AdAdapterConfiguration.isAmazonPublisherServiceEnabled(): Boolean =
    parsePrebidPartners().contains(Prebidders.AMAZON_PUBLISHER_SERVICE)


fun AdAdapterConfiguration.isAppMonetEnabled(): Boolean =
    parsePrebidPartners().contains(Prebidders.APPMONET)


fun AdAdapterConfiguration.isRichAudienceEnabled(): Boolean =
    parsePrebidPartners().contains(Prebidders.RICH_AUDIENCE)
