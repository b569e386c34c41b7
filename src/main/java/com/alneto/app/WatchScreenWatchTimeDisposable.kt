/*
 * On disposal, atomically takes the pending watch seconds and zeroes the counter, then reports
 * them, so the same seconds are not reported twice.
 */
package com.alneto.app

import androidx.compose.runtime.DisposableEffectResult
import java.util.concurrent.atomic.AtomicInteger

class WatchScreenWatchTimeDisposable(
    private val unsentWatchSeconds: AtomicInteger,
) : DisposableEffectResult {
    override fun dispose() {
        val seconds = unsentWatchSeconds.getAndSet(0)
        WatchTimeReporter.report(seconds)
    }
}
