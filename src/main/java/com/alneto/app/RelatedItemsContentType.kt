package com.alneto.app

/**
 * Maps a lazy-list index to whatever contentType returns for the item at that index.
 */
internal class RelatedItemsContentType(
    private val contentType: Function1<RelatedItem, Any?>,
    private val items: List<RelatedItem>,
) : Function1<Int, Any?> {
    override fun invoke(it: Int): Any? = contentType(items[it])
}
