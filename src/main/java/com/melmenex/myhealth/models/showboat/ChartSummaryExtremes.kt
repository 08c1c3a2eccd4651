/*
 * An extremes summary whose type defaults to "summary_extremes" and which carries
 * ChartSummaryExtremesData.
 */
package com.melmenex.myhealth.models.showboat

data class ChartSummaryExtremes(
    override val data: ChartSummaryExtremesData,
    override val type: String = "summary_extremes"
) : ChartSummary()
