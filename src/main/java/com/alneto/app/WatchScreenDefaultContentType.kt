package com.alneto.app

object WatchScreenDefaultContentType : Function1<Any?, Any?> {
    /**
     * Gives every item a null content type, whatever the item's value.
     */
    override fun invoke(it: Any?) = null
}
