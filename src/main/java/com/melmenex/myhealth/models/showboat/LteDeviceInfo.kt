/*
 * Immutable device record where id and imei are required and both last-time strings are nullable,
 * defaulting to null.
 */
package com.melmenex.myhealth.models.showboat

data class LteDeviceInfo(
    val id: String,
    val imei: String,
    val lastDataTime: String? = null,
    val lastEventTime: String? = null
)
