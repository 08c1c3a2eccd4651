/*
 * Describes one page of chart readings: its range and label, unit, paging counts, and the ranges
 * of the next and previous pages.
 */
package com.melmenex.myhealth.models.showboat

import com.google.gson.annotations.SerializedName

/**
 * Gson reads the bracketed page[limit], page[offset] and page[total] JSON keys into the three
 * paging fields.
 */
data class ChartReadingsMeta(
    val end: String = "",
    val next: ChartReadingsMetaRecord = ChartReadingsMetaRecord(),
    @field:SerializedName("page[limit]") val pageLimit: Int = 100,
    @field:SerializedName("page[offset]") val pageOffset: Int = 0,
    @field:SerializedName("page[total]") val pageTotal: Int = 0,
    val previous: ChartReadingsMetaRecord = ChartReadingsMetaRecord(),
    val rangeLabel: String = "",
    val start: String = "",
    val unit: String? = null
)
