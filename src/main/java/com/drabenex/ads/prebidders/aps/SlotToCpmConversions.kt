/*
 * Maps a numbered price slot to a CPM for banner, interstitial and video ads. Each format splits
 * its slots into bands. Within a band, the price is the band's base value plus a fixed step per
 * slot past the band's offset. Slots outside every band, including zero and negatives, give null.
 */
package com.drabenex.ads.prebidders.aps

import com.drabenex.ads.prebid.setCpmScale
import java.math.BigDecimal

fun Long.bannerSlotToCpm(): BigDecimal? {
    // The bands join without gaps: 300 gives 3.00 and 301 gives 3.05. Then 400 gives 8.00, 401
    // gives 8.50, 424 gives 20.00 and 425 gives 21.00.
    return when (this) {

        in 1 until 301 -> {
            val scaledSlot = BigDecimal.valueOf(this).setCpmScale()
            // For the lowest band, the price is the slot divided by one hundred.
            scaledSlot.divide(oneHundred, scaledSlot.scale())
        }
        in 301 until 401 -> {
            // Slot 350 gives 3.00 + 0.05 × 50 = 5.50.
            val increment = fiveCents.buildIncrement(300L, this)
            threeDollars + increment
        }
        in 401 until 425 -> {
            val increment = fiftyCents.buildIncrement(400L, this)
            eightDollars + increment
        }
        in 425 until 440 -> {
            val increment = oneDollar.buildIncrement(424L, this)
            twentyDollars + increment
        }
        else -> null
    }
}

fun Long.interstitialSlotToCpm(): BigDecimal? {
    // Slot 100 gives 5.00 and 101 gives 5.10. Slot 150 gives 10.00, 190 gives 20.00 and 220 gives
    // 35.00, so each band starts one step above the last.
    return when (this) {

        in 1 until 101 -> {
            // Offset 1 makes this band 0.05 × slot, for example 0.05 at slot 1.
            val increment = fiveCents.buildIncrement(1L, this)
            fiveCents + increment
        }
        in 101 until 151 -> {
            val increment = tenCents.buildIncrement(100L, this)
            fiveDollars + increment
        }
        in 151 until 191 -> {
            val increment = twentyFiveCents.buildIncrement(150L, this)
            tenDollars + increment
        }
        in 191 until 221 -> {
            val increment = fiftyCents.buildIncrement(190L, this)
            twentyDollars + increment
        }
        in 221 until 246 -> {
            val increment = oneDollar.buildIncrement(220L, this)
            thirtyFiveDollars + increment
        }
        else -> null
    }
}

@Suppress("MagicNumber")
fun Long.videoSlotToCpm(): BigDecimal? {
    // Slot 80 gives 20.00, 81 gives 20.50, 100 gives 30.00 and 130, the top slot, gives 60.00.
    return when (this) {
        in 1 until 81 -> {
            val increment = twentyFiveCents.buildIncrement(1L, this)
            twentyFiveCents + increment
        }
        in 81 until 101 -> {
            val increment = fiftyCents.buildIncrement(80L, this)
            twentyDollars + increment
        }
        in 101 until 131 -> {
            val increment = oneDollar.buildIncrement(100L, this)
            thirtyDollars + increment
        }
        else -> null
    }
}

private val oneHundred: BigDecimal = BigDecimal.valueOf(100)

private val fiveCents: BigDecimal = BigDecimal("0.05")
private val tenCents: BigDecimal = BigDecimal("0.10")
private val twentyFiveCents: BigDecimal = BigDecimal("0.25")
private val fiftyCents: BigDecimal = BigDecimal("0.50")
private val oneDollar: BigDecimal = BigDecimal("1.00")

@Suppress("MagicNumber")
private val threeDollars: BigDecimal by lazy {
    fiveCents.multiply(BigDecimal.valueOf(60L))
}

@Suppress("MagicNumber")
private val fiveDollars: BigDecimal by lazy {
    // This reuses the increment helper: 0.10 × (100 − 50) = 5.00.
    tenCents.buildIncrement(50L, 100L)
}

@Suppress("MagicNumber")
private val eightDollars: BigDecimal by lazy {
    fiftyCents.multiply(BigDecimal.valueOf(16L))
}

@Suppress("MagicNumber")
private val tenDollars: BigDecimal by lazy {
    twentyFiveCents.multiply(BigDecimal.valueOf(40L))
}

@Suppress("MagicNumber")
private val twentyDollars: BigDecimal by lazy {
    fiftyCents.multiply(BigDecimal.valueOf(40L))
}

@Suppress("MagicNumber")
private val thirtyDollars: BigDecimal by lazy {
    oneDollar.multiply(BigDecimal.valueOf(30L))
}

@Suppress("MagicNumber")
private val thirtyFiveDollars: BigDecimal by lazy {
    oneDollar.multiply(BigDecimal.valueOf(35L))
}

/**
 * Returns the step times the number of slots past the offset. For example, 0.50 with offset 400
 * and slot 410 gives 5.00.
 */
private fun BigDecimal.buildIncrement(offset: Long, slot: Long): BigDecimal {
    return this.multiply(BigDecimal.valueOf(slot - offset))
}
