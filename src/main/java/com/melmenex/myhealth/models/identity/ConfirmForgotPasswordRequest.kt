/*
 * Bundles a confirmation code, username and password; login defaults to true.
 */
package com.melmenex.myhealth.models.identity

data class ConfirmForgotPasswordRequest (
    val confirmationCode: String,
    val username: String,
    val password: String,
    val login: Boolean = true
)
