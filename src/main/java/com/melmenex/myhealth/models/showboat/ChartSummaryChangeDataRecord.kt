/*
 * One record of a change summary, in which each shown text has a matching color string.
 */
package com.melmenex.myhealth.models.showboat

/**
 * Only label and labelColor are non-null and default to empty strings; every other field defaults
 * to null.
 */
data class ChartSummaryChangeDataRecord(
    val date: String? = null,
    val dateColor: String? = null,
    val deltaLabel: String? = null,
    val deltaLabelColor: String? = null,
    val icon: String? = null,
    val iconColor: String? = null,
    val label: String = "",
    val labelColor: String = "",
    val pctChanged: String? = null,
    val pctChangedColor: String? = null,
    val unit: String? = null,
    val unitColor: String? = null,
    val value: String? = null,
    val valueColor: String? = null
)
