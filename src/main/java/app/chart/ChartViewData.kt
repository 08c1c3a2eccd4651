/*
 * Bundles a chart's inputs: optional value-label mappings, the readings, and optional x-axis
 * labels.
 */
package app.chart

import com.melmenex.myhealth.models.showboat.ChartReading
import com.melmenex.myhealth.models.showboat.ChartValueMapping

class ChartViewData(
    val mappings: List<ChartValueMapping>?,
    val readings: List<ChartReading>,
    val labels: List<String>?
)
