package com.melmenex.myhealth.models.identity

/**
 *
 *	{"accountType":"ADMIN","loginResponse":{CONTENT_OMITTED},"loginError":null}
 */

data class ConfirmSignUpResponse(
		val accountType: String,
		val loginResponse: LoginResponse? = null,
		val loginError: LoginError? = null
)
