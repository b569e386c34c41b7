package com.alneto.app

import kotlin.jvm.internal.Lambda

// Default content type of lazy list items: always null.
object AnimeDetailItemDefaultContentType : Lambda<Void?>(1), Function1<Any?, Void?> {
    /**
     * Ignores the item, so every item shares the same content type.
     */
    override fun invoke(item: Any?): Void? = null
}
