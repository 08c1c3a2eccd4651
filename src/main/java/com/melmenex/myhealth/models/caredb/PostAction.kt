/*
 * Immutable value holder for one individual's action; stopDate and type are the only nullable
 * fields.
 */
package com.melmenex.myhealth.models.caredb

data class PostAction(
    val categoryIds: List<String>,
    val description: String,
    val individualId: String,
    val metrics: List<String>,
    val numDaysPerWeek: Int,
    val reminderSchedulers: List<ActionReminderScheduler>,
    val startDate: String,
    val stopDate: String?,
    val type: String?
)
