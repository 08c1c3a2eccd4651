/*
 * Pairs a chart type with the source chosen for that chart.
 */
package com.melmenex.myhealth.models.userpreferences

data class PreferredSource (
        val chartType: String,
        val source: String
)
