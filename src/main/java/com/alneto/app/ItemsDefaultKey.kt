package com.alneto.app

// Default per-item lambda of a lazy list: always yields null.
object ItemsDefaultKey : (Any?) -> Void? {
    /**
     * A null key makes the lazy list key the item by its position.
     */
    override fun invoke(key: Any?) = null
}
