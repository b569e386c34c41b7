/*
 * Turns a lazy list index into the key of the search item there.
 */
package com.alneto.app

internal class SearchResultsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
