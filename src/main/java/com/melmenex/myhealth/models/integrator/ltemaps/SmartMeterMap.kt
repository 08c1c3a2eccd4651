/*
 * Extends the body trace map's fields with deviceId and deviceModel; every field defaults, giving
 * connected false, empty strings, and null times and organization.
 */
package com.melmenex.myhealth.models.integrator.ltemaps

data class SmartMeterMap(
    val connected: Boolean=false,
    val createdAt: String = "",
    val deviceId: String = "",
    val deviceModel: String = "",
    val deviceType: String = "",
    val imei: String = "",
    val individualId: String = "",
    val lastDataTime: String? = null,
    val lastEventTime: String? = null,
    val organizationId: String? = null
)
