/*
 * Makes a click handler that passes the item's id to onItemClick, and does nothing if the id is
 * null.
 */
package com.alneto.app

internal fun UpdateItemClick(item: UpdateItem, onItemClick: (String) -> Unit): () -> Unit =
    {
        item.id?.let { onItemClick(it) }
    }
