/*
 * Choice settings: a required list of answer values, plus an optional hint and style.
 */
package com.melmenex.myhealth.models.overlord

data class InterviewOptionAnswerOptions(
    val hint: String? = null,
    val style: String? = null,
    val values: List<AnswerValue>
)
