package com.melmenex.myhealth.models.surveys

/**
 * Data class to map payload for single answer option
 */
data class AnswerValue(
        val value: String,
        val display: String
)
