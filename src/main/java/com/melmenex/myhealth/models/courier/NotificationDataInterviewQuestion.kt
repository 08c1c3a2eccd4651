/*
 * Carries one interview question id and, unlike the other payloads here, does not extend
 * NotificationData.
 */
package com.melmenex.myhealth.models.courier

data class NotificationDataInterviewQuestion (
    // Question id
    val id: String
)
