/*
 * Wraps ChartSummaryProgressData as a ChartSummary whose type string defaults to summary_progress.
 */
package com.melmenex.myhealth.models.showboat

data class ChartSummaryProgress(
    override val data: ChartSummaryProgressData,
    override val type: String = "summary_progress"
): ChartSummary()
