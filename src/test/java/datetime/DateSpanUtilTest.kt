/*
 * Checks DateSpanUtil.between on a 47-hour span: hours count 47, and days come out as 1 because 47
 * hours falls short of 48.
 */
package datetime

import org.junit.Assert.assertEquals
import org.junit.Test
import org.threeten.bp.LocalDateTime

class DateSpanUtilTest {

    @Test
    fun spanCountsWholeHoursAndDays() {
        val span = DateSpanUtil.between(LocalDateTime.of(2024, 3, 1, 10, 0), LocalDateTime.of(2024, 3, 3, 9, 0))
        assertEquals(47L, span.hours)
        assertEquals(1L, span.days)
    }
}
