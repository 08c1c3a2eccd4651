package com.melmenex.myhealth.models.showboat

/**
 * Model holding information on how to summarize 3 records, each holding statistical data of the chart's data.
 *
 * @property [average] Record item that represents the *average* value.
 * @property [maximum] Record item that represents the *maximum* value.
 * @property [minimum] Record item that represents the *minimum* value.
 * @property [title] Description column title.
 * @property [titleColor] Description column title color.
 *
 * @see [ChartSummaryStatsDataRecord]
 */
data class ChartSummaryStatsData (
    val average: ChartSummaryStatsDataRecord,

    val maximum: ChartSummaryStatsDataRecord,

    val minimum: ChartSummaryStatsDataRecord,

    val title: String,

    val titleColor: String
) : ChartSummaryData()
