package com.melmenex.myhealth.models.surveys

/**
 * Data class to map part of notification survey
 */
data class SurveyAttributes(
        val answerOptions: AnswerOptions,
        val answerType: String,
        val createdAt: String,
        val createdBy: String,
        val name: String,
        val order: Int,
        val questionSetId: String,
        val text: String
)
