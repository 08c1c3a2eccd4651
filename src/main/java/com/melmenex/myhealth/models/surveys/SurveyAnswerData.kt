package com.melmenex.myhealth.models.surveys

/**
 * Data class for containing data part of a survey answer request
 */
data class SurveyAnswerData(
        var attributes: SurveyAnswerAttributes = SurveyAnswerAttributes(),
        var type: String = "survey-answers"
)
