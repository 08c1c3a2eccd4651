/*
 * Holds one interview as a plain value: its profile details, timestamps, state and its questions,
 * each wrapped in a Record of InterviewQuestion.
 */
package com.melmenex.myhealth.models.overlord

import com.melmenex.myhealth.models.common.Record

/**
 * Every field has a default, so a bare Interview() is valid: strings start empty, blocking starts
 * true, and questions and the workflow fields start null.
 */
data class Interview(
    val activeQuestionId: String? = null,
    val autoOpen: Boolean = false,
    val blocking: Boolean = true,
    val createdAt: String = "",
    val createdBy: String = "",
    val expiredAt: String = "",
    val individualId: String = "",
    val profileCanRetake: Boolean = false,
    val profileDescription: String = "",
    val profileDisplayName: String = "",
    val profileId: String = "",
    val profileName: String = "",
    val profileType: String = "",
    val questions: List<Record<InterviewQuestion>>? = null,
    val state: String = "",
    val version: String = "",
    val workflowId: String? = null,
    val workflowVersion: String? = null,
    val workflowtypeId: String? = null,
    val workflowtypeName: String? = null,
)
