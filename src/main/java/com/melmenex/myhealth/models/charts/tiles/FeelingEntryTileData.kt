/*
 * Holds one tile's colors, title, options and collapsed/placeholder flags; only chartType can be
 * reassigned after construction.
 */
package com.melmenex.myhealth.models.charts.tiles

data class FeelingEntryTileData(
    val backgroundColor: String,
    var chartType: String,
    val collapsed: Boolean,
    val disclosureColor: String,
    val options: List<TileOption>?,
    val placeholder: Boolean,
    val title: String?,
    val titleColor: String?
)
