/*
 * Holds one device record; every field has a default, so a no-argument instance allows
 * notifications, has sandbox off, type "fcm" and empty strings elsewhere.
 */
package com.melmenex.myhealth.models.courier

data class UserDevice(
    val allowNotification: Boolean = true,
    val appName: String = "",
    val appVersion: String = "",
    val createdAt: String = "",
    val lastModifiedAt: String = "",
    val model: String = "",
    val osVersion: String = "",
    val sandbox: Boolean = false,
    val token: String = "",
    val topic: String = "",
    val type: String = "fcm"
)
