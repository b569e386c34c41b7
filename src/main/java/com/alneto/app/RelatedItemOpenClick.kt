/*
 * Click handler that passes a related item's id to onOpenAnime, skipping items with no id.
 */
package com.alneto.app

class RelatedItemOpenClick(
    private val item: RelatedItem,
    private val onOpenAnime: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        val itemId = item.id ?: return
        onOpenAnime(itemId)
    }
}
