package com.drabenex.xads.logger

import android.util.Log

/**
 * Writes the ads libraries' log lines to the Android log.
 */
object AdsLogger {
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }
}
