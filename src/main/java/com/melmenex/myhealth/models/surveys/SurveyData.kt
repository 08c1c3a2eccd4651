/*
 * Holds one survey entry: its id, type string and SurveyAttributes.
 */
package com.melmenex.myhealth.models.surveys

data class SurveyData(
    val attributes: SurveyAttributes,
    val id: String,
    val type: String
)
