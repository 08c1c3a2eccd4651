/*
 * Carries a login's tokens, user identity and names; refreshToken may be null, and organizations
 * defaults to an empty list when omitted.
 */
package com.melmenex.myhealth.models.identity

data class LoginResponse(val accessToken: String, val idToken:String, val userId: String, val refreshToken:String?, val email: String,
                         val username: String, val individual: Individual, val organizations: List<String> = emptyList(),
                         val firstName: String, val lastName: String)
