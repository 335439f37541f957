/*
 * Checks how the prebid extra of an AdAdapterConfiguration turns partners on. Without the extra
 * every partner is on. With it, only the comma-separated names it lists are on, surrounding spaces
 * ignored, and an empty value turns all of them off. ApsConfigurator needs both the aps partner
 * and a slot id for its own format, and reading an absent slot id throws.
 */
package com.drabenex.ads.google.dfp.prebid

import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.google.dfp.prebid.aps.ApsConfigurator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class PrebiddingExtensionsTest {

    /**
     * The results come in the order RichAudience, APS, AppMonet, which is the order of the
     * booleans asserted below.
     */
    private fun partners(vararg extras: Pair<String, String>): List<Boolean> =
        AdAdapterConfiguration(mapOf(*extras)).let {
            listOf(it.isRichAudienceEnabled(), it.isAmazonPublisherServiceEnabled(), it.isAppMonetEnabled())
        }

    @Test
    fun prebidExtraListsTheEnabledPartners() {
        assertEquals(listOf(true, true, true), partners())
        assertEquals(listOf(false, true, true), partners("prebid" to "aps, appmonet"))
        assertEquals(listOf(true, false, false), partners("prebid" to " richaudience "))
        assertEquals(listOf(false, false, false), partners("prebid" to ""))
    }

    @Test
    fun apsNeedsItsPartnerAndTheFormatsSlot() {
        val configuration = AdAdapterConfiguration(mapOf("prebid" to "aps", "aps_itt_sid" to "itt-1", "aps_video_sid" to "vid-1"))

        // forInterstitialVideo stays off although aps_video_sid is set, so it does not read the
        // key that forVideo reads.
        assertEquals(
            listOf(false, true, false, true),
            listOf(ApsConfigurator.forBanner(), ApsConfigurator.forInterstitial(), ApsConfigurator.forInterstitialVideo(), ApsConfigurator.forVideo())
                .map { it.isEnabledFor(configuration) }
        )
        assertEquals("itt-1", ApsConfigurator.forInterstitial().getSlotIdFor(configuration))
        // Replacing the prebid value drops aps from the list, so the interstitial is off even
        // though its slot id is still present.
        assertEquals(false, ApsConfigurator.forInterstitial().isEnabledFor(configuration.copy(extras = configuration.extras + ("prebid" to "appmonet"))))
        assertThrows(IllegalArgumentException::class.java) { ApsConfigurator.forBanner().getSlotIdFor(configuration) }
    }
}
