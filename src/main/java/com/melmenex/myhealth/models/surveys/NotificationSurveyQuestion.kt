package com.melmenex.myhealth.models.surveys

/**
 * Data class to map question item (including list of answers) of a notification survey
 */
data class NotificationSurveyQuestion(
        val questionId: String,
        val question: String,
        val answerType: String,
        val answerOptions: AnswerOptions
)
