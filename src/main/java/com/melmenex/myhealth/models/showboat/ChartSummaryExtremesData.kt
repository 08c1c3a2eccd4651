/*
 * Payload of an extremes summary: high and low records, plus a title and its color.
 */
package com.melmenex.myhealth.models.showboat

data class ChartSummaryExtremesData(
    val high: ChartSummaryExtremesDataRecord,
    val low: ChartSummaryExtremesDataRecord,
    val title: String,
    val titleColor: String
) : ChartSummaryData()
