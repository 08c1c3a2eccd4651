/*
 * Converts a reminder group into schedulers: one per time item, in item order. Each scheduler
 * keeps its item's scheduler id (null when the item has none), takes the group's days as
 * two-letter codes and gets a start time written in UTC server format. The clock supplies the zone
 * the times are read in. This is a plain JUnit test with no Robolectric.
 */
package app.actionreminder

import app.time.Clock
import org.junit.Assert.assertEquals
import org.junit.Test
import org.threeten.bp.DayOfWeek
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId

class ReminderGroupTest {

    @Test
    fun eachTimeBecomesASchedulerOnTheGroupsDaysInServerTime() {
        val newYork = Clock(org.threeten.bp.Clock.fixed(Instant.parse("2024-01-15T12:00:00Z"), ZoneId.of("America/New_York")))
        // The first time item already has scheduler id s1; the second has none.
        val group = ReminderGroup("Add time", "Weekdays", mutableListOf(DayOfWeek.TUESDAY, DayOfWeek.FRIDAY), mutableListOf(
            ActionReminderTimeItem(schedulerId = "s1", time = LocalTime.of(9, 0), timeLabel = "At"),
            ActionReminderTimeItem(time = LocalTime.of(20, 30), timeLabel = "and at")))

        // 2024-01-15 is the date both times are placed on before conversion; the second time's UTC
        // result rolls into the 16th.
        val schedulers = group.toActionReminderSchedulers(LocalDate.of(2024, 1, 15), newYork)

        assertEquals(listOf("s1", null), schedulers.map { it.id })
        assertEquals(listOf(listOf("TU", "FR"), listOf("TU", "FR")), schedulers.map { it.byday })
        // New York is five hours behind UTC in January, and 20:30 there is 01:30 the next day.
        assertEquals(listOf("2024-01-15 14:00:00", "2024-01-16 01:30:00"), schedulers.map { it.startAt })
    }
}
