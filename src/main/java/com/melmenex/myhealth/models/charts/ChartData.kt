/*
 * Describes one chart item: its type, title, a required value, and an optional second value, each
 * with an optional unit.
 */
package com.melmenex.myhealth.models.charts

data class ChartData(
    val chartType: String,
    val title: String,
    val unit: String?,
    val unit2: String?,
    val value: String,
    val value2: String?
)
