/*
 * Carries a confirmation code and username without a password; login defaults to true.
 */
package com.melmenex.myhealth.models.identity

data class ConfirmSignUpRequest (
    val confirmationCode: String,
    val username: String,
    val login: Boolean = true
)
