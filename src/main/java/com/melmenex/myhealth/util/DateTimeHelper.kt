package com.melmenex.myhealth.util

import app.time.Clock
import app.time.DateFormat
import org.threeten.bp.LocalDateTime

/**
 * Parses and formats the server's date-time strings for the charts, and stamps new readings from
 * the app's Clock.
 */
object DateTimeHelper : DateTimeSource {

    /**
     * Now in UTC, the server's zone, as a ServerDatetime string.
     */
    override val currentServerTime: String
        get() = formatLocalDateTime(Clock.nowUtc(), DateFormat.ServerDatetime)

    override val timeZoneId: String
        get() = Clock.timeZoneId()

    fun parseServerDateTime(dateTime: String): LocalDateTime =
        parseDateTime(dateTime, DateFormat.ServerDatetime)

    fun parseDateTime(dateTime: String, format: DateFormat): LocalDateTime =
        LocalDateTime.parse(dateTime, format.formatter)

    fun formatLocalDateTime(dateTime: LocalDateTime, format: DateFormat): String =
        dateTime.format(format.formatter)

    /**
     * Re-formats a ServerDatetime string, e.g. "2024-03-05 14:30:00" as DateMedium gives
     * "Mar 5, 2024". The time is not moved to the device's zone.
     */
    fun formatServerDateTime(dateTime: String, format: DateFormat): String =
        formatLocalDateTime(parseServerDateTime(dateTime), format)
}
