/*
 * Response wrapper that holds a single communication Summary.
 */
package com.melmenex.myhealth.models.communications

data class CommunicationSummaryResponse(
    val summary: Summary
)
