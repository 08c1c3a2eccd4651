/*
 * Holds an interview id, its active question id, a blocking flag and a profile display name.
 */
package com.melmenex.myhealth.models.showboat

data class HomeFeedInterview(
    val activeQuestionId: String,
    val blocking: Boolean,
    val interviewId: String,
    val profileDisplayName: String
)
