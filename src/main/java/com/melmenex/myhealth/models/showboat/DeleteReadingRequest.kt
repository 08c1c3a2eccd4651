/*
 * Requires an individual id, while beginTime, endTime and time are optional strings defaulting to
 * null.
 */
package com.melmenex.myhealth.models.showboat

data class DeleteReadingRequest (
    val individualId: String,
    val beginTime: String? = null,
    val endTime: String? = null,
    val time: String? = null
)
