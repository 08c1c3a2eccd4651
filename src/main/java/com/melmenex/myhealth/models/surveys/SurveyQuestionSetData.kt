/*
 * Pairs question set attributes with an id; type defaults to "survey-questionsets" when omitted.
 */
package com.melmenex.myhealth.models.surveys

data class SurveyQuestionSetData(
    val attributes: SurveyQuestionSetAttributes,
    val id: String,
    val type: String = "survey-questionsets"
)
