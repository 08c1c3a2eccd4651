/*
 * Models a calendar question: answerType defaults to "calendar", while answerOptions and question
 * must always be supplied.
 */
package com.melmenex.myhealth.models.overlord

class InterviewCalendarQuestion(
    override val answer: Answer? = null,
    val answerOptions: InterviewCalendarAnswerOptions,
    override val answerType: String = "calendar",
    override val createdAt: String = "",
    override val question: String
) : InterviewQuestion()
