/*
 * Posting shape of a device link: only individualId is non-null, and it defaults to empty.
 */
package com.melmenex.myhealth.models.integrator.ltemaps

data class BodyTraceMapPost(
    val barcode: String? = null,
    val imei: String? = null,
    val individualId: String = "",
    val organizationId: String? = null,
)
