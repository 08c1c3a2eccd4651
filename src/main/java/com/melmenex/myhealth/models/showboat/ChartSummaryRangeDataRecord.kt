package com.melmenex.myhealth.models.showboat

/**
 * Model holding a *color*, its [label] and the corresponding [percent] value in the ranges list.
 *
 * @property [color] The *color* of the range.
 * @property [label] The *label* value of the range.
 * @property [labelColor] The *label color* of the range.
 * @property [percent] The *percentage* value of the range.
 */
data class ChartSummaryRangeDataRecord (
    val color: String,

    val label: String,

    val labelColor: String,

    val percent: Int
)
