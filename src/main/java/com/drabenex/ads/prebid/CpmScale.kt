package com.drabenex.ads.prebid

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * A CPM has two decimals.
 */
fun BigDecimal.setCpmScale(): BigDecimal = setScale(2, RoundingMode.HALF_UP)
