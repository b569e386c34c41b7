package com.alneto.app

import androidx.compose.runtime.MutableState

/**
 * Loads the anime's comments (replies nested) and the viewer's user id into the screen's states.
 * The old list stays shown while it reloads; a failure keeps it and sets loadError.
 */
internal suspend fun reloadComments(
    animeId: String,
    comments: MutableState<List<CommentItem>>,
    currentUserId: MutableState<Int?>,
    loadError: MutableState<String?>,
    loading: MutableState<Boolean>,
) {
    loading.value = true
    try {
        val response = Api.getComments(animeId)
        comments.value = response.comments
        currentUserId.value = response.current_user_id
        loadError.value = response.error
    } catch (e: Exception) {
        loadError.value = e.message ?: "Неизвестная ошибка"
    } finally {
        loading.value = false
    }
}
