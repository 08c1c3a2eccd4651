/*
 * Describes one selectable option: an icon, an optional icon color, text and an Int value.
 */
package com.melmenex.myhealth.models.charts.tiles

data class TileOption(
    val icon: String,
    val iconColor: String?,
    val text: String,
    val value: Int
)
