package com.melmenex.myhealth.models.showboat

/**
 * Model holding and representing the [label] value together with its optional [date], [value], [unit] and progress label.
 *
 * @property [date] Record date label.
 * @property [dateColor] Record date label color.
 * @property [label] Record label text.
 * @property [labelColor] Record label text color.
 * @property [progressLabel] Record progress label text.
 * @property [progressLabelColor] Record progress label text color.
 * @property [unit] Record unit.
 * @property [unitColor] Record unit text color.
 * @property [value] Record value.
 * @property [valueColor] Record value text color.
 */
data class ChartSummaryProgressDataRecord (
    val date: String? = null,

    val dateColor: String? = null,

    val label: String,

    val labelColor: String,

    val progressLabel: String? = null,

    val progressLabelColor: String? = null,

    val unit: String? = null,

    val unitColor: String? = null,

    val value: String? = null,

    val valueColor: String? = null
)
