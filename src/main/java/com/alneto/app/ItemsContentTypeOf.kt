/*
 * Turns a per-item content-type lambda into a lookup by list index.
 */
package com.alneto.app

class ItemsContentTypeOf<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}
