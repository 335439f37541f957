/*
 * Looks up an ad space configuration through the injected ad manager configurations and returns a
 * copy whose extras are rebuilt to hold a prebid list plus the APS slot ids that fit its ad type.
 * The slot ids come from the constructor, and a null lookup result stays null.
 */
package com.drabenex.ads.unity

import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.config.domain.AdType
import com.drabenex.ads.core.config.domain.SyncAdSpaceConfigurations
import com.drabenex.ads.core.space.domain.AdSpaceType
import com.drabenex.ads.core.utils.AdsLogger
import com.drabenex.ads.manager.domain.SyncAdManagerConfigurations

class LocalAdSpaceConfigurations(
    private val syncAdManagerConfigurations: SyncAdManagerConfigurations,
    private val apsBannerSlotId: String,
    private val apsInterstitialSlotId: String,
    private val apsInterstitialVideoSlotId: String,
    private val apsRewardedVideoSlotId: String
) : SyncAdSpaceConfigurations {
    override fun findBy(adSpaceName: String, adSpaceType: AdSpaceType): AdSpaceConfiguration? {
        return syncAdManagerConfigurations.findBy(adSpaceName, adSpaceType).let { conf ->
            conf?.copy(
                extras = mutableMapOf<String, String>().apply {
                    // With the default separator this stores "aps, appmonet".
                    put("prebid", listOf("aps", "appmonet").joinToString())
                    putApsExtras(conf)
                }
            )
        }
    }

    private fun MutableMap<String, String>.putApsExtras(adSpaceConfiguration: AdSpaceConfiguration) {
        // Interstitials get both a display and a video slot id, and other types add no APS key.
        when (AdType.create(adSpaceConfiguration.type)) {
            AdType.BANNER -> {
                put("aps_banner_sid", apsBannerSlotId)
            }
            AdType.INTERSTITIAL -> {
                put("aps_itt_sid", apsInterstitialSlotId)
                put("aps_itt_video_sid", apsInterstitialVideoSlotId)
            }
            AdType.VIDEO_REWARD -> {
                put("aps_video_sid", apsRewardedVideoSlotId)
            }
            else -> {
                //NOOP
            }
        }
    }

    private fun getAdSpaceType(adSpaceConfiguration: AdSpaceConfiguration): AdSpaceType? {
        // When AdType.create throws for this type, the error is logged and null is returned.
        return runCatching {
            AdType.create(adSpaceConfiguration.type).spaceType
        }.onFailure {
            AdsLogger.error("AdManager", "Invalid ad type: ${adSpaceConfiguration.type}")
        }.getOrNull()
    }
}
