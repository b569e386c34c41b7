/*
 * Turns a per-item content-type function into an index-based one by looking up items[index].
 */
package com.alneto.app

class WatchScreenItemContentType(
    val contentType: Function1<Any?, Any?>,
    val items: List<Any?>,
) :
    Function1<Int, Any?> {
    override fun invoke(index: Int) = contentType(items[index])
}
