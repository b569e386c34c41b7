package com.alneto.app

class RelatedItemOpenClick15(
    private val item: RelatedItem,
    private val onOpenAnime: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        // An item whose id is null does nothing when clicked.
        val itemId = item.id ?: return
        onOpenAnime(itemId)
    }
}
