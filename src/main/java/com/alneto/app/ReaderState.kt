/*
 * Reader states: Loading, Loaded holding chapter pages, or Error with a message.
 */
package com.alneto.app

sealed class ReaderState {
    object Loading : ReaderState()
    data class Loaded(val data: MangaChapterPagesResponse) : ReaderState()
    data class Error(val message: String) : ReaderState()
}
