package com.alneto.app

// Default content type of lazy list items: always null.
object AnimeDetailItemDefaultContentType : Function1<Any?, Void?> {
    /**
     * Ignores the item, so every item shares the same content type.
     */
    override fun invoke(item: Any?): Void? = null
}
