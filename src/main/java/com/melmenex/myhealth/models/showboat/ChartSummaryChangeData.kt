/*
 * Payload of a change summary: start, current and change records, plus a title and its color.
 */
package com.melmenex.myhealth.models.showboat

data class ChartSummaryChangeData(
    val change: ChartSummaryChangeDataRecord,
    val current: ChartSummaryChangeDataRecord,
    val start: ChartSummaryChangeDataRecord,
    val title: String,
    val titleColor: String
) : ChartSummaryData()
