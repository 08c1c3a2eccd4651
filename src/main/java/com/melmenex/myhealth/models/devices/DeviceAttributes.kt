/*
 * Ties a device id and model to an individual, along with the platform's model and OS.
 */
package com.melmenex.myhealth.models.devices

data class DeviceAttributes(
    val individualId: String,
    val deviceId: String,
    val deviceModel: String,
    val platformModel: String,
    val platformOs : String
)
