/*
 * Number variant of InterviewQuestion, pairing the shared fields with required number answer
 * options. Only answer defaults to null; the other fields must be passed.
 */
package com.melmenex.myhealth.models.overlord

class InterviewNumberQuestion(
    override val answer: Answer? = null,
    val answerOptions: InterviewNumberAnswerOptions,
    override val answerType: String,
    override val createdAt: String,
    override val question: String
) : InterviewQuestion()
