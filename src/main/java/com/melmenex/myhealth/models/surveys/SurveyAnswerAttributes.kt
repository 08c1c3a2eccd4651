package com.melmenex.myhealth.models.surveys

/**
 * Data class describing payload attributes of a survey answer
 */
data class SurveyAnswerAttributes(
        var individualId: String = "",
        var questionId: String = "",
        var answer: SurveyAnswer = SurveyAnswerBoolean()
)
