/*
 * Links an IMEI and device type to an individual; every field has a default, so a bare instance is
 * unconnected with blank strings and null times.
 */
package com.melmenex.myhealth.models.integrator.ltemaps

data class BodyTraceMap(
    val connected: Boolean=false,
    val createdAt: String="",
    val deviceType: String="",
    val imei: String="",
    val individualId: String = "",
    val lastDataTime: String? = null,
    val lastEventTime: String? = null,
    val organizationId: String? = null
)
