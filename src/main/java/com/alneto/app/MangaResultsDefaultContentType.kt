package com.alneto.app

// Default content type for lazy list items: always null.
internal object MangaResultsDefaultContentType : (Any?) -> Nothing? {
    /**
     * The argument is ignored, so every item shares one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
