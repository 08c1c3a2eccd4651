package com.melmenex.myhealth.models.surveys

/**
 * Data class describing whole payload of a survey answer request
 */
data class SurveyAnswerRequest(
        var data: SurveyAnswerData = SurveyAnswerData()
)
