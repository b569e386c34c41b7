/*
 * Turns a lazy list index into the content type of the update item there.
 */
package com.alneto.app

internal class UpdateItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
