/*
 * Wraps one id as the body of a quick-add interview start request.
 */
package com.melmenex.myhealth.models.showboat

data class QuickAddInterviewStartRequest(
    val id: String
)
