package com.alneto.app

/**
 * Content type that returns null for every related item, so no item gets its own type.
 */
internal object RelatedItemsDefaultContentType : Function1<RelatedItem, Any?> {
    override fun invoke(it: RelatedItem): Any? = null
}
