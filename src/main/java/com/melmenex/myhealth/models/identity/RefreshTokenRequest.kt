/*
 * When omitted, refreshToken defaults to an empty string and interactive defaults to true.
 */
package com.melmenex.myhealth.models.identity

data class RefreshTokenRequest(val refreshToken:String = "", val interactive: Boolean = true)
