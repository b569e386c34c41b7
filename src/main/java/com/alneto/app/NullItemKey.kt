package com.alneto.app

// Default key for lazy list items: no explicit key.
internal fun NullItemKey(): (Any?) -> Any? =
    { _ ->
        null
    }
