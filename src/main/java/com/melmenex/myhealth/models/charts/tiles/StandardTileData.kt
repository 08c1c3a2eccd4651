/*
 * Carries the content and colors of a standard tile, with its values as an optional list of
 * TileValue; most text and color fields may be null.
 */
package com.melmenex.myhealth.models.charts.tiles

/**
 * Only chartType is a var, so it can change after construction.
 */
data class StandardTileData(
    val backgroundColor: String,
    var chartType: String,
    val collapsed: Boolean,
    val disclosureColor: String,
    val fractionBarColor: String?,
    val icon: String?,
    val iconColor: String?,
    val label: String?,
    val labelColor: String?,
    val locationBased: Boolean,
    val noDataText: String?,
    val noDataTextColor: String?,
    val placeholder: Boolean,
    val readOnly: Boolean,
    val time: String?,
    val timestamp: String?,
    val timestampColor: String?,
    val title: String?,
    val titleColor: String?,
    val unit: String?,
    val unit2: String?,
    val unit2Color: String?,
    val unitColor: String?,
    val value2: String?,
    val value2Color: String?,
    val value: String?,
    val valueColor: String?,
    val values: List<TileValue>?
)
