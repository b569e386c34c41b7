/*
 * Makes a click handler that passes the result's id to onItemClick, and does nothing if the id is
 * null.
 */
package com.alneto.app

internal fun SearchResultClick(item: SearchResult, onItemClick: (String) -> Unit): () -> Unit =
    {
        item.id?.let { onItemClick(it) }
    }
