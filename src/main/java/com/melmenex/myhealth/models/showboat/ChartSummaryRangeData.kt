package com.melmenex.myhealth.models.showboat

/**
 * Model holding a list of [ranges] with a title.
 *
 * @property [ranges] List of records.
 * @property [title] Description column title.
 * @property [titleColor] Description column title color.
 *
 * @see [ChartSummaryRangeDataRecord]
 */
data class  ChartSummaryRangeData (
    val ranges: List<ChartSummaryRangeDataRecord>,

    val title: String,

    val titleColor: String
) : ChartSummaryData()
