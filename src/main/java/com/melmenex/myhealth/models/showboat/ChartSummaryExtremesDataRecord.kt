/*
 * Holds one extreme reading as four display strings (icon, label, unit, value), each paired with
 * its own color string.
 */
package com.melmenex.myhealth.models.showboat

data class ChartSummaryExtremesDataRecord(
    val icon: String,
    val iconColor: String,
    val label: String,
    val labelColor: String,
    val unit: String,
    val unitColor: String,
    val value: String,
    val valueColor: String
)
