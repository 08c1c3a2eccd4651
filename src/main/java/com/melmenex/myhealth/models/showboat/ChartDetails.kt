/*
 * Holds what is needed to draw one chart: bounds, title, legend, value mappings, graph type,
 * readings and summaries.
 */
package com.melmenex.myhealth.models.showboat

/**
 * An unset graphType falls back to ChartGraphType.Scatter, and readings and summaries fall back to
 * empty lists.
 */
data class ChartDetails(
    val chartLegendItems: List<ChartLegendItem>? = null,
    val chartMax: Double? = null,
    val chartMin: Double? = null,
    val chartMinRange: Double? = null,
    val chartSoftMax: Double? = null,
    val chartSoftMin: Double? = null,
    val chartTitle: String? = null,
    val chartTooltipTimestamp: String = "date",
    val chartValueMappings: List<ChartValueMapping>? = null,
    val graphType: String = ChartGraphType.Scatter,
    val historyButtonLabel: String? = null,
    val noDataText: String? = null,
    val readOnly: Boolean = false,
    val readings: List<ChartReading> = emptyList(),
    val summaries: List<ChartSummary> = emptyList(),
)
