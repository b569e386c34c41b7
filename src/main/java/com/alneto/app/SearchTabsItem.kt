/*
 * Shows SearchTabs for the shared tab state and stores each tab the user picks back into that
 * state.
 */
package com.alneto.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun SearchTabsItem(searchTab: MutableState<SearchTab>) {
    SearchTabs(
            searchTab.value,
            { searchTab.value = it }
        )
}
