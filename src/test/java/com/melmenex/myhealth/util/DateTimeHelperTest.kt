/*
 * Checks that DateTimeHelper reads server date-time text as written, with no zone shift, reformats
 * it to a date-only form, and stamps the current time in the server's year-month-day
 * hour:minute:second shape.
 */
package com.melmenex.myhealth.util

import app.time.DateFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.threeten.bp.LocalDateTime

/** Chart readings' server times, and the stamp on a new reading. */
class DateTimeHelperTest {

    @Test
    fun serverDateTimeIsParsedAsWritten() {
        assertEquals(LocalDateTime.of(2024, 3, 5, 14, 30), DateTimeHelper.parseServerDateTime("2024-03-05 14:30:00"))
        assertEquals("2024-03-05", DateTimeHelper.formatServerDateTime("2024-03-05 14:30:00", DateFormat.ServerDate))
    }

    @Test
    fun newReadingIsStampedInServerForm() {
        // Only the shape is checked, because the current time is not fixed in this test.
        assertTrue(DateTimeHelper.currentServerTime.matches(Regex("""\d{4}-\d{2}-\d{2} \d{2}:\d{2}:\d{2}""")))
    }
}
