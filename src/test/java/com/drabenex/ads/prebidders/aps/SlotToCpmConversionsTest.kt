/*
 * Checks the three APS slot-to-CPM conversions, which map a slot number through bands to a price
 * with two decimals. Slots at or below zero, or past the last band, give null. The asserted slots
 * sit on band edges: the last slot of one band next to the first slot of the following band.
 */
package com.drabenex.ads.prebidders.aps

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.math.BigDecimal

class SlotToCpmConversionsTest {

    /**
     * toPlainString keeps the two-decimal scale visible, so 3.00 is compared as written and a null
     * result stays null.
     */
    private fun cpms(slots: List<Long>, conversion: (Long) -> BigDecimal?) = slots.map { conversion(it)?.toPlainString() }

    @Test
    fun bannerBands() {
        assertEquals(
            listOf("0.01", "3.00", "3.05", "8.00", "8.50", "20.00", "21.00", "35.00"),
            cpms(listOf(1, 300, 301, 400, 401, 424, 425, 439)) { it.bannerSlotToCpm() }
        )
    }

    @Test
    fun interstitialBands() {
        assertEquals(
            listOf("0.05", "5.00", "5.10", "10.00", "10.25", "20.00", "20.50", "35.00", "36.00", "60.00"),
            cpms(listOf(1, 100, 101, 150, 151, 190, 191, 220, 221, 245)) { it.interstitialSlotToCpm() }
        )
    }

    @Test
    fun videoBands() {
        assertEquals(
            listOf("0.25", "20.00", "20.50", "30.00", "31.00", "60.00"),
            cpms(listOf(1, 80, 81, 100, 101, 130)) { it.videoSlotToCpm() }
        )
    }

    @Test
    fun slotsOutsideTheBandsGiveNoCpm() {
        for (slot in listOf(0L, -1L)) {
            assertNull(slot.bannerSlotToCpm())
            assertNull(slot.interstitialSlotToCpm())
            assertNull(slot.videoSlotToCpm())
        }
        assertNull(440L.bannerSlotToCpm())
        assertNull(246L.interstitialSlotToCpm())
        assertNull(131L.videoSlotToCpm())
    }
}
