package com.alneto.app

/**
 * Maps a lazy-list index to the key that key returns for the item at that index.
 */
internal class ExtraRelatedItemsKey(
    private val key: Function1<RelatedItem, Any>,
    private val items: List<RelatedItem>,
) : Function1<Int, Any> {
    override fun invoke(it: Int): Any = key(items[it])
}
