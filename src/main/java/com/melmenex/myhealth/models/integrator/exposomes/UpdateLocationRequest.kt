/*
 * Carries latitude and longitude as required strings rather than numbers.
 */
package com.melmenex.myhealth.models.integrator.exposomes

data class UpdateLocationRequest(
    val latitude: String,
    val longitude: String
)
