/*
 * Common shape of the number, option, range, text and unknown question classes.
 */
package com.melmenex.myhealth.models.overlord

abstract class InterviewQuestion {
    abstract val answer: Answer?
    abstract val answerType: String
    abstract val createdAt: String
    abstract val question: String
}
