/*
 * Feed load outcome: still loading, a loaded item list, or an error message.
 */
package com.alneto.app

sealed class MangaFeedState {
    object Loading : MangaFeedState()
    data class Loaded(val items: List<MangaUpdateItem>) : MangaFeedState()
    data class Error(val message: String) : MangaFeedState()
}
