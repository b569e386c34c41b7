/*
 * Three load outcomes: still loading, a decoded detail response, or an error message.
 */
package com.alneto.app

sealed class MangaDetailState {
    object Loading : MangaDetailState()
    data class Loaded(val data: MangaDetailResponse) : MangaDetailState()
    data class Error(val message: String) : MangaDetailState()
}
