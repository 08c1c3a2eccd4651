/*
 * Carries a required username and password; agreements and all three token-expiration settings
 * default to null.
 */
package com.melmenex.myhealth.models.identity

data class LoginRequest(
    var username: String,
    var password: String,
    var serviceDocumentAgreements: List<String>? = null,

    var accessTokenExpirationSeconds: Int? = null,
    var refreshTokenExpirationSeconds: Int? = null,
    var stickyAccessTokenExpiration: Boolean? = null
)
