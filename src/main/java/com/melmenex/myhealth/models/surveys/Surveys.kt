/*
 * Groups a page of survey entries with its SurveyMeta paging values.
 */
package com.melmenex.myhealth.models.surveys

data class Surveys(
    val data: List<SurveyData>,
    val meta: SurveyMeta
)
