/*
 * Models a multi-select question; unlike the calendar type, answerType and createdAt have no
 * defaults and must be passed.
 */
package com.melmenex.myhealth.models.overlord

class InterviewMultiSelectQuestion(
    override val answer: Answer? = null,
    val answerOptions: InterviewMultiSelectAnswerOptions,
    override val answerType: String,
    override val createdAt: String,
    override val question: String
) : InterviewQuestion()
