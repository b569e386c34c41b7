/*
 * Sealed set of four profile-load states, so a when over them can be exhaustive.
 */
package com.alneto.app

sealed class ProfileState {
    object Loading : ProfileState()
    data class Loaded(val data: ProfileResponse) : ProfileState()
    data class Error(val message: String) : ProfileState()
    object NotAuthenticated : ProfileState()
}
