package com.drabenex.ads.core.space.domain

/**
 * Runs one task after a delay, unless cancelled first.
 */
interface DelayedTask {
    fun start(millis: Long, task: () -> Unit)
    fun cancel()
}
