/*
 * All fields default when their keys are absent; question is JSON text decoded by
 * getParsedQuestion.
 */
package com.melmenex.myhealth.models.courier

class NotificationDataInterview (
    val action: String = "",
    val interviewId: String? = null,
    val question: String = "",
    val blocking: Boolean = false,
    val url: String = ""
): NotificationData()
