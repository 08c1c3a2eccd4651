/*
 * Pairs an OAuth connection type with a final URL, both required.
 */
package com.melmenex.myhealth.models.integrator

data class OauthStartRequest(
    val type: String,
    val finalUrl: String,
)
