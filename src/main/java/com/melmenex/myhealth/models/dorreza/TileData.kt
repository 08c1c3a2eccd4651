/*
 * Holds the content and styling of one tile as a plain data class: paired text and color strings
 * for title, label, value, second value, units and timestamp, plus flags and optional option and
 * value lists. Nearly every field is nullable, so readers must handle missing entries.
 */
package com.melmenex.myhealth.models.dorreza

import com.melmenex.myhealth.models.TileOption
import com.melmenex.myhealth.models.homedata.Value

/**
 * Only chartType is declared var and can be reassigned after construction; changing any other
 * field needs copy(). The Booleans tada, collapsed, readOnly and locationBased are non-null and
 * must always be supplied.
 */
data class TileData(
    val addReadingIcon: String?,
    val addReadingIconColor: String?,
    val addReadingText: String?,
    val backgroundColor: String?,
    var chartType: String,
    val icon: String?,
    val iconColor: String?,
    val options: List<TileOption>?,
    val percentComplete: String?,
    val tada: Boolean,
    val textColor: String?,
    val textLeft: String?,
    val textLeftColor: String?,
    val textRight: String?,
    val textRightColor: String?,
    val textRightIcon: String?,
    val textRightIconColor: String?,
    val time: String?,
    val label: String?,
    val labelColor: String?,
    val timestamp: String?,
    val timestampColor: String?,
    val title: String?,
    val titleColor: String?,
    val noDataText: String?,
    val noDataTextColor: String?,
    val value2: String?,
    val value2Color: String?,
    val fractionBarColor: String?,
    val collapsed: Boolean,
    val readOnly: Boolean,
    val locationBased: Boolean,
    val unit: String?,
    val unitColor: String?,
    val unit2: String?,
    val unit2Color: String?,
    val value: String?,
    val valueColor: String?,
    val disclosureColor: String?,
    val placeholder: Boolean?,
    val values: ArrayList<Value>?
)
