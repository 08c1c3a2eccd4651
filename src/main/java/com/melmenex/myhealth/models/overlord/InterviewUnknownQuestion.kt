/*
 * Question variant without answer options. Unlike the text variant, answer type, creation time and
 * question have no defaults.
 */
package com.melmenex.myhealth.models.overlord

class InterviewUnknownQuestion(
    override val answer: Answer? = null,
    override val answerType: String,
    override val createdAt: String,
    override val question: String
) : InterviewQuestion()
