/*
 * Models the feed as loading, loaded with update items, or failed with a message.
 */
package com.alneto.app

sealed class FeedState {
    object Loading : FeedState()
    data class Loaded(val items: List<UpdateItem>) : FeedState()
    data class Error(val message: String) : FeedState()
}
