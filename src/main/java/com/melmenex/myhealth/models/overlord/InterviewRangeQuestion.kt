/*
 * Range variant of InterviewQuestion carrying the required range settings. Answer defaults to
 * null, and the other shared fields have no defaults.
 */
package com.melmenex.myhealth.models.overlord

class InterviewRangeQuestion(
    override val answer: Answer? = null,
    val answerOptions: InterviewRangeAnswerOptions,
    override val answerType: String,
    override val createdAt: String,
    override val question: String
) : InterviewQuestion() {

}
