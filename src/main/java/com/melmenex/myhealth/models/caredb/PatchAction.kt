/*
 * Carries an action's description and reminder schedulers for a patch request.
 */
package com.melmenex.myhealth.models.caredb

data class PatchAction(
    val description: String,
    val reminderSchedulers: List<ActionReminderScheduler>,
)
