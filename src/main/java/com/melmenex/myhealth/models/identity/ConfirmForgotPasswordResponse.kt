/*
 * Holds a login response and a login error, both nullable and defaulting to null.
 */
package com.melmenex.myhealth.models.identity

data class ConfirmForgotPasswordResponse(
    val loginResponse: LoginResponse? = null,
    val loginError: LoginError? = null
)
