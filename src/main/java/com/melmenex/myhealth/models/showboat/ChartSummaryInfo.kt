/*
 * Wraps ChartSummaryInfoData as a ChartSummary whose type is summary_info unless another string is
 * passed.
 */
package com.melmenex.myhealth.models.showboat

data class ChartSummaryInfo(
    override val data: ChartSummaryInfoData,
    override val type: String = "summary_info"
): ChartSummary()
