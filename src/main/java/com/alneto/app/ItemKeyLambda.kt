/*
 * Turns an item-based key function into one that takes an index into items.
 */
package com.alneto.app

internal fun ItemKeyLambda(key: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? =
    { index ->
        key(items[index])
    }
