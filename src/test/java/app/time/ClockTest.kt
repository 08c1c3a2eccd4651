/*
 * Pins Clock to a fixed instant in the America/New_York zone through threeten's Clock.fixed. This
 * makes local time, UTC time, the zone offset and the due-date check assertable to the second.
 */
package app.time

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

/** The app's clock: now and today in the device's zone. */
class ClockTest {

    // 15 Jan 2024 03:30:45 UTC is 22:30:45 on the 14th in New York (UTC-5 in winter).
    private val clock = Clock(org.threeten.bp.Clock.fixed(Instant.parse("2024-01-15T03:30:45Z"), ZoneId.of("America/New_York")))

    @Test
    fun nowAndTodayAreInTheDevicesZone() {
        assertEquals(LocalDateTime.of(2024, 1, 14, 22, 30, 45), clock.now())
        assertEquals(LocalDate.of(2024, 1, 14), clock.today())
        assertEquals("America/New_York", clock.timeZoneId())
        assertEquals(ZoneId.of("America/New_York"), clock.zone)
    }

    @Test
    fun zeroSecondsDropsTheSeconds() {
        // zeroSeconds truncates the local time to the minute, dropping the 45 seconds.
        assertEquals(LocalDateTime.of(2024, 1, 14, 22, 30), clock.now(zeroSeconds = true))
    }

    @Test
    fun serverNowIsUtc() {
        assertEquals(LocalDateTime.of(2024, 1, 15, 3, 30, 45), clock.nowUtc())
        // serverNow equals nowUtc, and both read the fixed instant without the zone offset.
        assertEquals(clock.nowUtc(), clock.serverNow())
    }

    @Test
    fun offsetIsInMinutesEastOfUtc() {
        // Winter gives -300, which is UTC-5. The summer instant gives -240 because daylight time
        // is in force, so the offset follows the instant and not just the zone.
        assertEquals(-300, clock.timezoneOffset())
        val summer = Clock(org.threeten.bp.Clock.fixed(Instant.parse("2024-07-01T12:00:00Z"), ZoneId.of("America/New_York")))
        assertEquals(-240, summer.timezoneOffset())
    }

    @Test
    fun dueDatesFromTodayOnAreValid() {
        // The local date counts as today, not the UTC date. The day before it is rejected, while
        // today and later dates are accepted.
        assertTrue(clock.calendar().isValidDueDate(LocalDate.of(2024, 1, 14)))
        assertTrue(clock.calendar().isValidDueDate(LocalDate.of(2024, 2, 1)))
        assertFalse(clock.calendar().isValidDueDate(LocalDate.of(2024, 1, 13)))
    }
}
