/*
 * Has the same fields as FeelingEntryTileData; options, title and titleColor may be null, and
 * chartType alone is mutable.
 */
package com.melmenex.myhealth.models.charts.tiles

data class MedicationsEntryTileData(
    val backgroundColor: String,
    var chartType: String,
    val collapsed: Boolean,
    val disclosureColor: String,
    val options: List<TileOption>?,
    val placeholder: Boolean,
    val title: String?,
    val titleColor: String?
)
