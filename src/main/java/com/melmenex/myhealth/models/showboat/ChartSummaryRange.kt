package com.melmenex.myhealth.models.showboat

/**
 * Model holding information about [ChartSummaryRangeData] data.
 *
 * @see [ChartSummary]
 *
 * @property [data] Data of type [ChartSummaryRangeData]
 * @property [type] String constant that denotes the type of [ChartSummary] it is.
 */
data class ChartSummaryRange (
    override val data: ChartSummaryRangeData,

    override val type: String = "summary_range"
) : ChartSummary()
