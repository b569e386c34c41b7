/*
 * Makes a click handler that passes the item's id to onMangaClick, and does nothing if the id is
 * null.
 */
package com.alneto.app

internal fun MangaUpdateItemClick(item: MangaUpdateItem, onMangaClick: (String) -> Unit): () -> Unit =
    {
        item.id?.let { onMangaClick(it) }
    }
