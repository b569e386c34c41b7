/*
 * Binds SearchBar to the shared query state and writes each edit back to it. The placeholder is
 * the manga one only on the MANGA tab.
 */
package com.alneto.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun FeedSearchBarItem(
    query: MutableState<String>,
    searchTab: MutableState<SearchTab>
) {
    SearchBar(
        query.value,
        { query.value = it },
        if (searchTab.value == SearchTab.MANGA) "Поиск манги..." else "Поиск аниме..."
    )
}
