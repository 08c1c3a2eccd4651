package com.melmenex.myhealth.models.surveys

/**
 * Data class to map payload of single answer options of notification survey item
 */
data class AnswerOptions(
        val values: List<AnswerValue> = emptyList()
)
