/*
 * Optional hint and integer bounds and precision for number questions; every field defaults to
 * null.
 */
package com.melmenex.myhealth.models.overlord

data class InterviewNumberAnswerOptions(
    val hint: String? = null,
    val minimum: Int? = null,
    val maximum: Int? = null,
    val precision: Int? = null
)
