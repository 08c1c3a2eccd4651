/*
 * Same as the extremes record but with no unit: icon, label and value, each with a color string.
 */
package com.melmenex.myhealth.models.showboat

data class ChartSummaryExtremesUnitlessDataRecord(
    val icon: String,
    val iconColor: String,
    val label: String,
    val labelColor: String,
    val value: String,
    val valueColor: String
)
