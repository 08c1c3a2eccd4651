/*
 * Chart quick-add entry that pairs chart data with a type defaulting to "chart".
 */
package com.melmenex.myhealth.models.showboat

class QuickAddTypeChart(
    val data: QuickAddTypeChartData,
    override val type: String = "chart"
) : QuickAddType()
