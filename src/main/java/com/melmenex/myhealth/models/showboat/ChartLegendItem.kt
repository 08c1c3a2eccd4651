/*
 * One legend entry: the label defaults to empty, and color and shape may be null.
 */
package com.melmenex.myhealth.models.showboat

data class ChartLegendItem(
    val color: String? = null,
    val label: String = "",
    val shape: String? = null,
)
