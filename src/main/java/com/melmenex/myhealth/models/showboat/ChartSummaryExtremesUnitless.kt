/*
 * Wraps unitless high/low data as a ChartSummary whose type string defaults to
 * summary_extremes_unitless.
 */
package com.melmenex.myhealth.models.showboat

data class ChartSummaryExtremesUnitless(
    override val data: ChartSummaryExtremesUnitlessData,
    override val type: String = "summary_extremes_unitless"
): ChartSummary()
