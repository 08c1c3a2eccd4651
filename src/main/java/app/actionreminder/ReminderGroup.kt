package app.actionreminder

import app.time.Clock
import com.melmenex.myhealth.models.caredb.ActionReminderScheduler
import com.melmenex.myhealth.util.formatServerDateTimeInZone
import com.melmenex.myhealth.util.toIcsDayCode
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate

/**
 * One reminder schedule of an action: the days it repeats on and the times of day, with the
 * labels its row shows.
 */
data class ReminderGroup(
    val addTimeLabel: String,
    var recurrenceLabel: String,
    val days: MutableList<DayOfWeek>,
    val times: MutableList<ActionReminderTimeItem>
)

/**
 * Each time becomes its own scheduler starting on the given day at that time, sharing the group's
 * days; times loaded from the server keep their scheduler id.
 */
fun ReminderGroup.toActionReminderSchedulers(today: LocalDate, tardis: Clock): List<ActionReminderScheduler> {
    val byday = days.map { it.toIcsDayCode() }
    return times.map { time ->
        ActionReminderScheduler(
            byday = byday,
            id = time.schedulerId,
            startAt = today.atTime(time.time).formatServerDateTimeInZone(tardis)
        )
    }
}
