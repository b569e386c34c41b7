/*
 * Turns an item-based content-type function into one that takes an index into items.
 */
package com.alneto.app

internal fun ItemContentTypeLambda(contentType: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? =
    { index ->
        contentType(items[index])
    }
