package com.alneto.app

import androidx.compose.runtime.Composable

/** A manga feed card: the search result card with the update's type label. */
@Composable
internal fun MangaUpdateCard(item: MangaUpdateItem, onClick: () -> Unit) =
    MangaResultCard(MangaSearchResult(item.id, item.title, item.image, item.type_label), onClick)
