package com.alneto.app

/** Sealed UI-state model for the Bookmarks screen. */
sealed class BookmarksState {
    /** Bookmarks are being loaded. */
    object Loading : BookmarksState()
    /** User is not authenticated. */
    object NotAuthenticated : BookmarksState()

    /** Loading failed, with a human-readable message for the UI. */
    data class Error(val message: String) : BookmarksState()

    /** Successfully loaded bookmark list. */
    data class Loaded(val items: List<BookmarkItem>) : BookmarksState()
}
