package com.alneto.app

// Maps a lazy list index to the key of the item at that index.
class AnimeDetailItemKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Any?, Any?> {
    /**
     * A non-number index throws ClassCastException. An out-of-range index throws
     * IndexOutOfBoundsException.
     */
    override fun invoke(index: Any?): Any? = invoke((index as Number).toInt())

    operator fun invoke(index: Int): Any? = key(items[index])
}
