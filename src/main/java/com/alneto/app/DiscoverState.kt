/*
 * Models a load as still in progress, finished with a DiscoverResponse, or failed with a message.
 */
package com.alneto.app

internal sealed class DiscoverState {
    object Loading : DiscoverState()

    data class Loaded(
        val data: DiscoverResponse,
    ) : DiscoverState()

    data class Error(
        val message: String,
    ) : DiscoverState()
}
