/*
 * Wraps a single answer value as a non-null string.
 */
package com.melmenex.myhealth.models.overlord

data class InterviewAnswer(
    val value: String
)
