/*
 * Suspends until the given bottom sheet finishes hiding, so it must run inside a coroutine.
 */
package com.alneto.app

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

@OptIn(ExperimentalMaterial3Api::class)
private suspend fun hideTitleInfoSheet(sheetState: SheetState) {
    sheetState.hide()
}
