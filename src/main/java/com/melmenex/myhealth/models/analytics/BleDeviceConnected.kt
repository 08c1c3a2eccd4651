/*
 * Holds a device address, name and type as an EventData payload.
 */
package com.melmenex.myhealth.models.analytics

data class BleDeviceConnected(
    val address: String,
    val name: String,
    val type: String = ""
) : EventData
