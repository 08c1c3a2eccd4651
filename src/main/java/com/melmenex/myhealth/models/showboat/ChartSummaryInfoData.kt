/*
 * Info summary with a colored title and required summary lines; details and the more/less texts
 * and their colors all default to null.
 */
package com.melmenex.myhealth.models.showboat

data class ChartSummaryInfoData(
    val details: List<String>? = null,
    val lessText: String? = null,
    val lessTextColor: String? = null,
    val moreText: String? = null,
    val moreTextColor: String? = null,
    val summaries: List<String>,
    val title: String,
    val titleColor: String
): ChartSummaryData()
