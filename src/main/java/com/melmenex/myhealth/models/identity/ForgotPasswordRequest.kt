/*
 * Pairs a required locale with a required username, neither nullable.
 */
package com.melmenex.myhealth.models.identity

data class ForgotPasswordRequest (
    val locale: String,
    val username: String
)
