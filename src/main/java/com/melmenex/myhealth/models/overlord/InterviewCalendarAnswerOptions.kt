package com.melmenex.myhealth.models.overlord

/**
 * For the interview tool, the answerOptions object is specific to each question type.
 * These are the answer options of a "calendar" question.
 */
data class InterviewCalendarAnswerOptions(
    val hint: String?,
    val format: String
)
