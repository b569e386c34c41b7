/*
 * Posts a comment or reply for an anime. On success it clears the input and reply target, resets
 * the auth error, reloads comments into the shared states, and dismisses focus and keyboard.
 */
package com.alneto.app

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

class AnimeDetailSubmitComment(
    private val animeId: String,
    private val text: String,
    private val parentId: Int?,
    private val focusManager: FocusManager,
    private val keyboard: SoftwareKeyboardController?,
    private val inputTextState: MutableState<String>,
    private val replyTargetState: MutableState<CommentItem?>,
    private val authErrorState: MutableState<Boolean>,
    private val commentsState: MutableState<List<CommentItem>>,
    private val currentUserIdState: MutableState<Int?>,
    private val commentsLoadErrorState: MutableState<String?>,
    private val commentsLoadingState: MutableState<Boolean>,
    private val submittingState: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        try {
            Api.addComment(animeId, text, parentId)
            inputTextState.value = ""
            replyTargetState.value = null
            authErrorState.value = false
            // Runs only after addComment returns without throwing, so comments are reloaded only
            // when posting succeeded.
            reloadComments(
                animeId,
                commentsState,
                currentUserIdState,
                commentsLoadErrorState,
                commentsLoadingState
            )
            focusManager.clearFocus()
            keyboard?.hide()
        } catch (error: Exception) {
            // Only a not_authenticated failure sets a flag; any other exception leaves every state
            // except submitting unchanged.
            if (error.message == "not_authenticated") {
                authErrorState.value = true
            }
        } finally {
            // Resets the submitting flag on both success and failure, so the user can submit
            // again.
            submittingState.value = false
        }
    }
}
