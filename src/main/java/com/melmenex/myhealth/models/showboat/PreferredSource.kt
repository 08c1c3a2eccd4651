/*
 * Pairs a chart type with the data source chosen for it.
 */
package com.melmenex.myhealth.models.showboat

data class PreferredSource(
    val chartType: String,
    val source: String
)
