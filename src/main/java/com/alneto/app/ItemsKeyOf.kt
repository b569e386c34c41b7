/*
 * Turns a per-item key lambda into a lookup by list index.
 */
package com.alneto.app

class ItemsKeyOf<T>(
    private val key: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = key(items[idx])
}
