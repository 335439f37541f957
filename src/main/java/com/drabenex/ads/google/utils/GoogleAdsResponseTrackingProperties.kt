package com.drabenex.ads.google.utils

import java.util.Locale

internal fun Long.toSecond(): Double {
    val inSeconds: Float = this / 1_000f
    val formatDigits = String.format(Locale.ENGLISH, "%.3f", inSeconds)
    return formatDigits.toDouble()
}
