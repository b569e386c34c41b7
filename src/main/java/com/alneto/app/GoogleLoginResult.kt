/*
 * Lists the three outcomes of a Google login: SUCCESS, NEEDS_CODE or ERROR.
 */
package com.alneto.app

enum class GoogleLoginResult { SUCCESS, NEEDS_CODE, ERROR }
