package com.melmenex.myhealth.models.surveys

/**
 * Data class describing SurveyAnswerAttributes part for string parameter
 */
data class SurveyAnswerText(
        var value: String = ""
) : SurveyAnswer
