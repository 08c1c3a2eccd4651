/*
 * Row state for one reminder time, defaulting to 09:00, not removable.
 */
package app.actionreminder

import org.threeten.bp.LocalTime

data class ActionReminderTimeItem(
    var canRemove: Boolean = false,
    val schedulerId: String? = null,
    var time: LocalTime = LocalTime.of(9, 0),
    var timeLabel: String
)
