/*
 * Event payload naming a job start, with an optional job kind.
 */
package com.melmenex.myhealth.models.analytics

data class JobStart (
    val context: String,
    val job: Job? = null
) : EventData
