/*
 * Pairs a value string with a reminder time string; neither field has a default.
 */
package com.melmenex.myhealth.models.caredb

data class ActionReminderTime(
    val value: String,
    val time: String
)
