package com.melmenex.myhealth.models.overlord

/**
 * "multi-select" answer option
 */
data class InterviewMultiSelectAnswerOptions(
    val hint: String? = null,
    val minItems: Int? = null,
    val maxItems: Int? = null,
    val values: List<AnswerValue>
)
