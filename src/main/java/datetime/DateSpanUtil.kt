package datetime

import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime

/**
 * The span between two date-times in whole hours and whole days (partial units dropped), as the
 * charts place readings on the x axis.
 */
object DateSpanUtil {

    class DateSpan(val hours: Long, val days: Long)

    /**
     * Negative when end is before start. 1 March 10:00 to 3 March 09:00 gives 47 hours, 1 day.
     */
    fun between(start: LocalDateTime, end: LocalDateTime): DateSpan {
        val duration = Duration.between(start, end)
        return DateSpan(duration.toHours(), duration.toDays())
    }
}
