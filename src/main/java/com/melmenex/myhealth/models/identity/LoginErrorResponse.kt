/*
 * Holds a non-null list of LoginError entries.
 */
package com.melmenex.myhealth.models.identity

data class LoginErrorResponse(
    val errors: List<LoginError>
)
