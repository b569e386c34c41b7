package com.alneto.app

// Maps a lazy list index to the content type of the item at that index.
class AnimeDetailItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Any?, Any?> {
    /**
     * The index is cast to Number and truncated to Int. Non-numbers throw ClassCastException.
     */
    override fun invoke(index: Any?): Any? = invoke((index as Number).toInt())

    operator fun invoke(index: Int): Any? = contentType(items[index])
}
