/*
 * Serializable request body carrying the verification code.
 */
package com.alneto.app

import kotlinx.serialization.Serializable

@Serializable
data class VerifyCodeRequest(val code: String)
