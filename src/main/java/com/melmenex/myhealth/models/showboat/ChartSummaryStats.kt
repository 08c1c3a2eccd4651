package com.melmenex.myhealth.models.showboat

/**
 * Model holding information about [ChartSummaryStatsData] data.
 *
 * @see [ChartSummary]
 *
 * @property [data] Data of type [ChartSummaryStatsData]
 * @property [type] String constant that denotes the type of [ChartSummary] it is.
 */
data class ChartSummaryStats (
    override val data: ChartSummaryStatsData,

    override val type: String = "summary_stats"
) : ChartSummary()
