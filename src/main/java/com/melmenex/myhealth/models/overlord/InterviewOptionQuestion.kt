/*
 * Choice variant of InterviewQuestion with required option settings. Answer defaults to null, and
 * answer type, creation time and question text must be supplied.
 */
package com.melmenex.myhealth.models.overlord

class InterviewOptionQuestion(
    override val answer: Answer? = null,
    val answerOptions: InterviewOptionAnswerOptions,
    override val answerType: String,
    override val createdAt: String,
    override val question: String
) : InterviewQuestion() {

}
