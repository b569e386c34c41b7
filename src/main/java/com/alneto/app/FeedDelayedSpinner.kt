/*
 * Lazy-list item for the feed that stays empty at first and draws a centered progress indicator
 * only if it is still composed after the delay, so short loads never flash a spinner.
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

internal val FeedDelayedSpinner: @Composable LazyItemScope.() -> Unit = {
    // Spinner появляется через 1.5 с.
    // Если элемент покинет composition tree до истечения таймера,
    // LaunchedEffect отменится и spinner не покажется.
    var showSpinner by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        // Keying the effect on Unit starts the timer once per entry into composition, and
        // recompositions do not restart it.
        kotlinx.coroutines.delay(1500L)
        // Setting the remembered flag triggers recomposition, which then takes the branch below.
        showSpinner = true
    }
    if (showSpinner) {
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
