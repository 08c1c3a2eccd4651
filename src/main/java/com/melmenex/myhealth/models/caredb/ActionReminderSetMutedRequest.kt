/*
 * Carries the mute flag to set for one bucket type of one individual.
 */
package com.melmenex.myhealth.models.caredb

data class ActionReminderSetMutedRequest(
    val bucketType: String,
    val individualId: String,
    val userMuted: Boolean
)
