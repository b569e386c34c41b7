/*
 * Names the two screens the sign-in activity switches between.
 */
package com.alneto.app

internal enum class AuthScreenState { WEBVIEW, CODE_ENTRY }
