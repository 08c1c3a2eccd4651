package com.melmenex.myhealth.util

import org.threeten.bp.format.DateTimeFormatter

/**
 * Each formatter is built once at enum initialization and uses the default locale.
 */
enum class DateFormatPattern(private val format: String) {
    SHORT_DATE("M/d/yy"),
    MEDIUM_DATE("MMM d, yyyy"),
    MEDIUM_DATETIME("MMM d, yyyy h:mm a"),
    TIME("h:mm a"),
    /**
     * Has no AM/PM marker, so 1:30 and 13:30 both print "1:30".
     */
    TIME_NO_PERIOD("h:mm"),

    SERVER_DATETIME("yyyy-MM-dd HH:mm:ss"),
    SERVER_DATE("yyyy-MM-dd"),
    SERVER_TIME("HH:mm:ss"), // HH 24hr format

    DATETIME_TO_MINUTES("MMMM d, yyyy h:mm a"),
    /**
     * dd pads the day, giving "March 05, 2024" where MEDIUM_DATE gives a single digit.
     */
    MONTH_DATE("MMMM dd, yyyy"),
    MONTH_TIME("MMMM dd, hh:mm a"),
    SHORT_MONTH_YEAR("MMM yyyy"),
    SHORT_MONTH_DATE("MMM d"),
    JUST_MONTH_YEAR_DATE("MMMM yyyy"),
    JUST_SHORT_MONTH_DATE("MMM"),
    JUST_MONTH_DATE("MMMM"),
    JUST_YEAR("yyyy"),
    SHORT_DAY_YEAR("d MMM yyyy"),
    DATE_AND_HOUR("yyyy-MM-dd HH"),
    ADD_HEALTH_RECORD_DATE_TIME("d MMM yyyy, hh:mm a"),
    NOTIFICATION_DATE_TIME("M/d/yy hh:mm a"),

    DATE_OF_MONTH("d"),
    SHORT_MONTH("MMM"),
    CHARTS_MARKER_DATE("MMM d");

    /**
     * An invalid pattern string throws here, failing initialization of the whole enum.
     */
    val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern(format)
}
