/*
 * Event payload for a job stop, recording whether it completed.
 */
package com.melmenex.myhealth.models.analytics

 data class JobStop(
    val context: String,
    val completed: Boolean,
    val job: Job? = null
) : EventData
