/*
 * Pairs a high and a low unitless record under a title and its color, as ChartSummaryData.
 */
package com.melmenex.myhealth.models.showboat

data class ChartSummaryExtremesUnitlessData(
    val high: ChartSummaryExtremesUnitlessDataRecord,
    val low: ChartSummaryExtremesUnitlessDataRecord,
    val title: String,
    val titleColor: String
): ChartSummaryData()
