/*
 * Checks the helpers that read and write the server's date and date-time text and format dates for
 * display. Helpers that depend on a zone take an app.time.Clock; newYork wraps a fixed threeten
 * Clock, so now is one known instant and conversions use America/New_York. Server date-times are
 * treated as UTC: they are shifted into the clock's zone when read and back to UTC when sent. Text
 * in the wrong shape gives null instead of throwing.
 */
package com.melmenex.myhealth.util

import app.time.Clock
import app.time.DateFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import java.util.Locale

/** Dates as the app reads them from and writes them to the server, and shows them. */
class DateExtensionsTest {

    // 15 Jan 2024 14:30:45 UTC is 09:30:45 in New York (UTC-5 in winter).
    private val newYork = Clock(org.threeten.bp.Clock.fixed(Instant.parse("2024-01-15T14:30:45Z"), ZoneId.of("America/New_York")))

    @Test
    fun serverDateRoundTrips() {
        // Year-month-day text round-trips through both the extension function and the top-level
        // function.
        val date = "2024-03-05".parseServerDate()
        assertEquals(LocalDate.of(2024, 3, 5), date)
        assertEquals("2024-03-05", date.formatServerDate())
        assertEquals("2024-03-05", formatServerDate(date, DateFormat.ServerDate))
    }

    @Test
    fun serverTimeIsReadAsUtcAndShownInTheClocksZone() {
        val local = "2024-01-15 14:30:00".parseServerDateTimeToLocal(newYork)
        // 14:30 UTC minus five hours is 09:30; in the same way 03:00 UTC falls at 22:00 on the
        // previous day.
        assertEquals(LocalDateTime.of(2024, 1, 15, 9, 30), local)
        assertEquals(local, "2024-01-15 14:30:00".parseDateTimeInZoneOrNull(newYork))
        // Across midnight the local day is the day before.
        assertEquals(LocalDateTime.of(2024, 1, 14, 22, 0), parseServerDateTimeToLocal("2024-01-15 03:00:00", newYork))
    }

    @Test
    fun localTimeIsSentAsUtcServerTime() {
        // 09:30 local plus four hours is sent as 13:30, and parsing that text back gives the same
        // local value.
        val local = LocalDateTime.of(2024, 7, 1, 9, 30)
        // New York is UTC-4 in summer.
        assertEquals("2024-07-01 13:30:00", local.formatServerDateTimeInZone(newYork))
        assertEquals(local, local.formatServerDateTimeInZone(newYork).parseServerDateTimeToLocal(newYork))
        // Without a clock, formatServerDateTime writes the value unchanged, with no zone shift.
        assertEquals("2024-07-01 09:30:00", local.formatServerDateTime())
    }

    @Test
    fun unreadableTextGivesNull() {
        // Each text has a shape its parser does not take: slashes for a date, a date with no time,
        // an ISO T separator, or a twelve-hour word.
        assertNull("05/03/2024".parseDateOrNull())
        assertNull("2024-03-05".parseDateTimeOrNull())
        assertNull("2024-03-05T10:00".parseDateTimeInZoneOrNull(newYork))
        assertNull("9am".parseTimeOrNull())
    }

    @Test
    fun serverTimeOfDayIsParsedOnTheTwentyFourHourClock() {
        assertEquals(LocalTime.of(13, 5), "13:05:00".parseTimeOrNull())
        // Parsing uses the 24-hour form, while DateFormat.Time shows the same value as 1:05 PM.
        assertEquals("1:05 PM", LocalTime.of(13, 5).formatTime(DateFormat.Time))
    }

    @Test
    fun noYearFormatsDropTheYear() {
        val date = LocalDate.of(2024, 3, 5)
        // The no-year format leaves the year out; formatWeekRange spans the given day plus six, so
        // a week starting on the 3rd ends on the 9th.
        assertEquals("Mar 5", date.formatDate(DateFormat.DateMediumNoYear))
        assertEquals("Mar 5, 2024", formatDate(date, DateFormat.DateMedium, Locale.US))
        // A week runs six days on from its first day.
        assertEquals("Mar 3 - Mar 9", LocalDate.of(2024, 3, 3).formatWeekRange(Locale.US))
    }

    @Test
    fun formatsFollowTheLocale() {
        val date = LocalDateTime.of(2024, 3, 5, 14, 30)
        assertEquals("Tuesday, March 5, 2024", formatDateTime(date, DateFormat.DateFull, Locale.US))
        // With Locale.GERMANY the month name comes out in German.
        assertEquals("März 2024", date.formatDateTime(DateFormat.MonthYear, Locale.GERMANY))
    }

    @Test
    fun weekStartsOnSunday() {
        // A Wednesday goes back to the Sunday before it, and a Sunday stays on itself.
        assertEquals(LocalDate.of(2024, 3, 3), LocalDate.of(2024, 3, 6).atStartOfWeek())
        assertEquals(LocalDate.of(2024, 3, 3), LocalDate.of(2024, 3, 3).atStartOfWeek())
    }

    @Test
    fun dateTakesTheClocksTimeOfDayToTheMinute() {
        // The clock's local time, 09:30:45, is cut to 09:30 and placed on the given date.
        assertEquals(LocalDateTime.of(2024, 2, 1, 9, 30), LocalDate.of(2024, 2, 1).atTardisTime(newYork))
    }

    @Test
    fun todayAndThisYearAreJudgedInTheClocksZone() {
        // 03:00 UTC on the 15th is still the 14th in New York; 20:00 UTC on the 15th is today.
        assertFalse("2024-01-15 03:00:00".isSameDayAsToday(newYork))
        assertTrue("2024-01-15 20:00:00".isSameDayAsToday(newYork))
        // The year is compared with the clock's current year in its own zone.
        assertTrue("2024-06-01 12:00:00".isSameYearAsNow(newYork))
        assertFalse("2023-06-01 12:00:00".isSameYearAsNow(newYork))
    }
}
