/*
 * Top-level forms of the date extensions. Each function forwards its argument to the extension of
 * the same name and returns that result unchanged, so presenters can call these helpers without a
 * receiver.
 */
package com.melmenex.myhealth.util

import app.time.Clock
import app.time.DateFormat
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import java.util.Locale

// The date helpers of Extensions.kt in function form, as many presenters call them. A file of
// their own keeps their JVM names apart from the extensions'.

fun formatDate(date: LocalDate, format: DateFormat, locale: Locale = Locale.US): String = date.formatDate(format, locale)

fun formatDateTime(dateTime: LocalDateTime, format: DateFormat, locale: Locale = Locale.US): String =
    dateTime.formatDateTime(format, locale)

fun formatTime(time: LocalTime, format: DateFormat, locale: Locale = Locale.US): String = time.formatTime(format, locale)

/**
 * The server forms pass no locale on, unlike the display helpers above, which default to
 * Locale.US.
 */
fun formatServerDate(date: LocalDate, format: DateFormat = DateFormat.ServerDate): String = date.formatDate(format)

fun formatServerDateTime(dateTime: LocalDateTime, format: DateFormat = DateFormat.ServerDatetime): String =
    dateTime.formatDateTime(format)

/**
 * The Clock is handed to the extension unchanged. These wrappers read no time or zone themselves.
 */
fun formatServerDateTimeInZone(dateTime: LocalDateTime, tardis: Clock): String = dateTime.formatServerDateTimeInZone(tardis)

fun parseServerDate(date: String): LocalDate = date.parseServerDate()

fun parseServerDateTimeToLocal(dateTime: String, tardis: Clock): LocalDateTime = dateTime.parseServerDateTimeToLocal(tardis)

/**
 * The OrNull forms pass a null result straight through to the caller.
 */
fun parseDateOrNull(date: String): LocalDate? = date.parseDateOrNull()

fun parseDateTimeOrNull(dateTime: String): LocalDateTime? = dateTime.parseDateTimeOrNull()

fun parseDateTimeInZoneOrNull(dateTime: String, tardis: Clock): LocalDateTime? = dateTime.parseDateTimeInZoneOrNull(tardis)

fun parseTimeOrNull(time: String): LocalTime? = time.parseTimeOrNull()
