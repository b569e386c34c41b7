/*
 * Turns a per-item key function into an index-based one by looking up items[index].
 */
package com.alneto.app

class WatchScreenItemKey(
    val key: Function1<Any?, Any?>,
    val items: List<Any?>,
) :
    Function1<Int, Any?> {
    override fun invoke(index: Int) = key(items[index])
}
