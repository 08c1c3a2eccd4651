/*
 * Holds one reminder time row, with four mutable fields and a default time of 09:00.
 */
package app.medication

import org.threeten.bp.LocalTime

data class MedicationScheduleTimeItem(
    var canRemove: Boolean = false,
    val reminderLabel: String,
    val schedulerId: String? = null,
    var sendReminders: Boolean = true,
    var time: LocalTime = LocalTime.of(9, 0),
    var timeLabel: String,
)
