/*
 * Maps each APS ad format to the extra key that holds its slot id, and decides per configuration
 * whether APS bidding applies. The companion factories fix the key. isEnabledFor then needs APS in
 * the prebid list and that key present, and getSlotIdFor reads the key's value.
 */
package com.drabenex.ads.google.dfp.prebid.aps

import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.google.dfp.prebid.isAmazonPublisherServiceEnabled

class ApsConfigurator(private val slotIdParam: String) {
    fun getSlotIdFor(adAdapterConfiguration: AdAdapterConfiguration): String =
        adAdapterConfiguration.getRequiredExtraParam(slotIdParam)

    fun isEnabledFor(adAdapterConfiguration: AdAdapterConfiguration): Boolean =
        adAdapterConfiguration.isAmazonPublisherServiceEnabled() && adAdapterConfiguration.containsExtraParam(slotIdParam)

    companion object {
        fun forBanner(): ApsConfigurator =
            ApsConfigurator("aps_banner_sid")

        fun forInterstitial(): ApsConfigurator =
            ApsConfigurator("aps_itt_sid")

        fun forInterstitialVideo(): ApsConfigurator =
            ApsConfigurator("aps_itt_video_sid")

        fun forVideo(): ApsConfigurator = ApsConfigurator("aps_video_sid")
    }

}
