/*
 * Text variant with no answer options. Every field has a default (null or empty string), so it can
 * be built with no arguments.
 */
package com.melmenex.myhealth.models.overlord

class InterviewTextQuestion(
    override val answer: Answer? = null,
    override val answerType: String = "",
    override val createdAt: String = "",
    override val question: String = ""
) : InterviewQuestion()
