/*
 * Hides the title info bottom sheet as a suspend call that returns once the hide animation
 * finishes.
 */
package com.alneto.app

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

@OptIn(ExperimentalMaterial3Api::class)
class AnimeDetailTitleInfoSheetHide(
    private val titleInfoSheetState: SheetState
) {
    suspend operator fun invoke() {
        titleInfoSheetState.hide()
    }
}
