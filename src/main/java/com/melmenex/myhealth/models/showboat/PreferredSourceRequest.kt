/*
 * Groups an individual ID, chart type and source into one request.
 */
package com.melmenex.myhealth.models.showboat

data class PreferredSourceRequest(
    val individualId: String,
    val chartType: String,
    val source: String
)
