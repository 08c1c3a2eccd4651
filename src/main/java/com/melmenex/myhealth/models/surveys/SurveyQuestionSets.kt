/*
 * Groups a page of question set entries with its SurveyMeta paging values.
 */
package com.melmenex.myhealth.models.surveys

data class SurveyQuestionSets(
    val data: List<SurveyQuestionSetData>,
    val meta: SurveyMeta
)
