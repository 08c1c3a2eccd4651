/*
 * A change summary whose type defaults to "summary_change" and which carries
 * ChartSummaryChangeData.
 */
package com.melmenex.myhealth.models.showboat

data class ChartSummaryChange(
    override val data: ChartSummaryChangeData,
    override val type: String = "summary_change"
) : ChartSummary()
