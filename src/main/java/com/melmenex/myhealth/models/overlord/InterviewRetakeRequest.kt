/*
 * Request payload that holds only the individual's id for an interview retake.
 */
package com.melmenex.myhealth.models.overlord

data class InterviewRetakeRequest(val individualId: String)
