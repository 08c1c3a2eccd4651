package com.melmenex.myhealth.models.courier

/**
 * Optional fields default to null. Token defaults to empty, topic to empty (though nullable), and
 * type to "fcm".
 */
data class PostUserDevice (
    // Allow notification
    val allowNotification: Boolean? = null,
    // App name
    val appName: String? = null,
    // App version
    val appVersion: String? = null,
    // Individual id
    val individualId: String? = null,
    // Model
    val model: String? = null,
    // OS version
    val osVersion: String? = null,
    // Is sandbox
    val sandbox: Boolean? = null,
    // Device token
    val token: String = "",
    // Topic
    val topic: String? = "",
    // Platform type
    val type: String = "fcm"
)
