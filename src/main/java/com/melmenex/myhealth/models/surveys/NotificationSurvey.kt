package com.melmenex.myhealth.models.surveys

/**
 * Data class to map notification survey
 */
data class NotificationSurvey(
        val surveyId: String,
        val questions: List<NotificationSurveyQuestion> = emptyList()
)
