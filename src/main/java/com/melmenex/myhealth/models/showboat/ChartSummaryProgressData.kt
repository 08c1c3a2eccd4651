package com.melmenex.myhealth.models.showboat

/**
 * Model holding a progress summary made of a *start*, a *progress* and a *goal* record.
 *
 * @property [goal] Record item that represents the *goal* value.
 * @property [progress] Record item that represents the *progress* value.
 * @property [setGoalLabel] The *set goal* label text.
 * @property [setGoalLabelColor] The *set goal* label text color.
 * @property [start] Record item that represents the *start at* value.
 * @property [title] Description column title.
 * @property [titleColor] Description column title color.
 */
data class ChartSummaryProgressData (
    val goal: ChartSummaryProgressDataRecord,

    val progress: ChartSummaryProgressDataRecord,

    val setGoalLabel: String,

    val setGoalLabelColor: String,

    val start: ChartSummaryProgressDataRecord,

    val title: String,

    val titleColor: String
) : ChartSummaryData ()
