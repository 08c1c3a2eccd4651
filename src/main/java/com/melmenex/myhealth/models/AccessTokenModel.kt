/*
 * Holds values from an access token; features defaults to an empty list.
 */
package com.melmenex.myhealth.models

data class AccessTokenModel(
    val userName: String,
    val scope: String,
    val authTime: Double,
    val exp: Int,
    val features: List<String> = ArrayList()
)
