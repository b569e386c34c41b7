/*
 * Click handler that opens a related item's anime by id; items without an id are ignored.
 */
package com.alneto.app

class ExtraRelatedItemOpenClick(
    private val item: RelatedItem,
    private val onOpenAnime: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        val itemId = item.id ?: return
        onOpenAnime(itemId)
    }
}
