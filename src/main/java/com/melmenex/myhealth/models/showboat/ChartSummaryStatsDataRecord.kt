/*
 * Describes one summary stat as a label, unit and value, each with a color string; the second and
 * third unit and value pairs are optional and default to null.
 */
package com.melmenex.myhealth.models.showboat

data class ChartSummaryStatsDataRecord(
    val label: String,
    val labelColor: String,
    val unit: String,
    val unit1: String? = null,
    val unit2: String? = null,
    val unitColor: String,
    val value: String,
    val value1: String? = null,
    val value2: String? = null,
    val valueColor: String
)
