/*
 * Base for chart summaries, pairing a type string with a ChartSummaryData payload.
 */
package com.melmenex.myhealth.models.showboat

abstract class ChartSummary {
    abstract val type: String
    abstract val data: ChartSummaryData
}
