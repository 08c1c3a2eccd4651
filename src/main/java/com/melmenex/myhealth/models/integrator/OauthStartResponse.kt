/*
 * Holds a single OAuth URL string as its only property.
 */
package com.melmenex.myhealth.models.integrator

data class OauthStartResponse(
    val oauthUrl: String,
)
