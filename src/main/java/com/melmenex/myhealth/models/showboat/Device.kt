package com.melmenex.myhealth.models.showboat

/*
Represents a device belonging to the App user.
 */
data class Device (
    val lteInfo: LteDeviceInfo? = null,
    val oauthInfo: OAuthDeviceInfo? = null,
    val manufacturer: String,
    val type: String
)
