/*
 * Turns a minute count into an hours-and-minutes label, leaving out the minutes part when it is
 * zero.
 */
package app.chart

fun formatMinutes(value: Float): String {
    val hours = wholeHours(value)
    val minutes = remainingMinutes(value, hours)
    return formatHoursMinutes(hours, minutes)
}

internal fun formatHoursMinutes(hours: Int, minutes: Int): String =
    when {
        minutes == 0 -> "$hours hr"
        else -> "$hours hr $minutes min"
    }

internal fun wholeHours(value: Float): Int = value.div(60).toInt()

/**
 * Fractions are truncated: 150.7 gives hours 2 and minutes 30, so the label is "2 hr 30 min".
 */
internal fun remainingMinutes(
    value: Float,
    hours: Int
): Int = (value - (hours * 60)).toInt()
