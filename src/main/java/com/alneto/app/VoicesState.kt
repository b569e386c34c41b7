/*
 * Represents voice loading as in progress, loaded with a response, or failed.
 */
package com.alneto.app

sealed class VoicesState {
    object Loading : VoicesState()
    data class Loaded(val data: VoicesResponse) : VoicesState()
    data class Error(val message: String) : VoicesState()
}
