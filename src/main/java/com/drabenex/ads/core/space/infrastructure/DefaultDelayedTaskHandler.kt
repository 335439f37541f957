package com.drabenex.ads.core.space.infrastructure

import android.os.Handler
import com.drabenex.ads.core.space.domain.DelayedTask

class DefaultDelayedTaskHandler : DelayedTask {

    /**
     * Handler() binds to the constructing thread's Looper, so tasks run on that thread.
     */
    private val timer = Handler()

    override fun start(millis: Long, task: () -> Unit) {
        timer.postDelayed(Runnable { task() }, millis)
    }

    override fun cancel() {
        // The handler is owned by this instance, so every pending task belongs to it
        timer.removeCallbacksAndMessages(null)
    }
}
