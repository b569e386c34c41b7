package com.alneto.app

object WatchScreenDefaultKey : Function1<Any?, Any?> {
    /**
     * Gives every item a null key, whatever the item's value.
     */
    override fun invoke(it: Any?) = null
}
