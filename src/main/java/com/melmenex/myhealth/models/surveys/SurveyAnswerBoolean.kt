package com.melmenex.myhealth.models.surveys

/**
 * Data class describing SurveyAnswerAttributes part for boolean value
 */
data class SurveyAnswerBoolean(
        var value: Boolean = false
) : SurveyAnswer
