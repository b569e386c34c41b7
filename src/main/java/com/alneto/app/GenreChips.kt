package com.alneto.app

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable

// Content of the genre FlowRow on the manga detail screen: one chip per genre.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FlowRowScope.GenreChips(genres: List<String>) {
    // An empty list adds no chips; duplicate genres each get their own chip, in list order.
    genres.forEach { g -> Chip(g) }
}
