/*
 * Makes a click handler that passes the result's id to onMangaClick, and does nothing if the id is
 * null.
 */
package com.alneto.app

internal fun MangaSearchResultClick(item: MangaSearchResult, onMangaClick: (String) -> Unit): () -> Unit =
    {
        item.id?.let { onMangaClick(it) }
    }
