/*
 * Sealed search states: idle, loading, loaded with items, or failed with a message.
 */
package com.alneto.app

sealed class SearchState {
    object Idle: SearchState()
    object Loading: SearchState()
    data class Loaded(val items: List<SearchResult>): SearchState()
    data class Error(val message: String): SearchState()
}
