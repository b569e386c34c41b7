package com.alneto.app

/**
 * Returns null for every item, so every item shares one content type.
 */
internal object ScheduleListDefaultContentType : (Any?) -> Any? {

        override fun invoke(item: Any?): Any? = null
    }
