/*
 * Request pinning a chart type for an individual; both values are required.
 */
package com.melmenex.myhealth.models.showboat

data class PinChartRequest(
    val individualId: String,
    val chartType: String
)
