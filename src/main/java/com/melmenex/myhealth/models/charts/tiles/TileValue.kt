/*
 * Holds one chart tile entry: label, color string and numeric value.
 */
package com.melmenex.myhealth.models.charts.tiles

data class TileValue(
    val label: String,
    val color: String,
    val value: Double
)
