/*
 * Search-results lazy item that waits 1.5 seconds before showing a centered progress indicator,
 * using the same delayed logic as the feed spinner.
 */
package com.alneto.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val SearchDelayedSpinner: @Composable LazyItemScope.() -> Unit = {
    var showSpinner by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        // If the item leaves composition during this delay, the effect's coroutine is cancelled
        // and the flag is never set.
        kotlinx.coroutines.delay(1500L)
        // The flag survives recompositions but starts again at false if the item is disposed and
        // later composed anew.
        showSpinner = true
    }
    if (showSpinner) {
        // 48 dp of padding on every side gives the indicator room within the list.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(48.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator()
        }
    }
}
