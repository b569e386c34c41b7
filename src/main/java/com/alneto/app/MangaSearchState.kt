/*
 * A search is in exactly one of four states; sealing lets a when over them be exhaustive without
 * an else branch.
 */
package com.alneto.app

sealed class MangaSearchState {
    object Idle : MangaSearchState()
    object Loading : MangaSearchState()
    data class Loaded(val items: List<MangaSearchResult>) : MangaSearchState()
    data class Error(val message: String) : MangaSearchState()
}
