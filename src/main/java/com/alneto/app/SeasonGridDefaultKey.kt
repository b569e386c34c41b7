package com.alneto.app

/**
 * Returns null for every item, so no item gets its own key.
 */
internal object SeasonGridDefaultKey : (Any?) -> Any? {

        override fun invoke(item: Any?): Any? = null
    }
