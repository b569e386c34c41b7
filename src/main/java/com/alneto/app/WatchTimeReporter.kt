package com.alneto.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object WatchTimeReporter {
    /**
     * SupervisorJob stops one failed report from cancelling the scope for later reports.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun report(seconds: Int) {
        // Zero or negative durations send nothing.
        if (seconds <= 0) return
        scope.launch {
            try {
                Api.addWatchTime(seconds)
                // The profile's hours now include these seconds: the next Profile visit loads it anew.
                TabPrefetch.clearProfile()
            } catch (e: Exception) {
                // Failed reports are dropped silently.
            }
        }
    }
}
