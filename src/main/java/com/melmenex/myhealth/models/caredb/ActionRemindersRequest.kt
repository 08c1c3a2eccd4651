/*
 * Carries reminder days as integers and reminder times as strings; both are required.
 */
package com.melmenex.myhealth.models.caredb

data class ActionRemindersRequest(
    val reminderDays: List<Int>,
    val reminderTimes: List<String>
)
