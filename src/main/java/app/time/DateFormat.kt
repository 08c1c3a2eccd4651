package app.time

import org.threeten.bp.format.DateTimeFormatter

/**
 * The app's date and time patterns: Server* are the backend's forms, the others are shown to the
 * user (formatDate/formatDateTime/formatTime pass pattern and locale to threetenbp).
 * Each formatter is built once at enum initialization and uses the default locale.
 */
enum class DateFormat(val pattern: String) {
    ShortDate("M/d/yy"),
    DateMedium("MMM d, yyyy"),
    DatetimeMedium("MMM d, yyyy h:mm a"),
    DateFull("EEEE, MMMM d, yyyy"),
    Time("h:mm a"),
    /**
     * Has no AM/PM marker, so 1:30 and 13:30 both print "1:30".
     */
    TimeNoPeriod("h:mm"),

    ServerDatetime("yyyy-MM-dd HH:mm:ss"),
    ServerDate("yyyy-MM-dd"),
    ServerTime("HH:mm:ss"), // HH 24hr format

    DatetimeToMinutes("MMMM d, yyyy h:mm a"),
    /**
     * dd pads the day, giving "March 05, 2024" where DateMedium gives a single digit.
     */
    MonthDate("MMMM dd, yyyy"),
    MonthTime("MMMM dd, hh:mm a"),
    ShortMonthYear("MMM yyyy"),
    DateMediumNoYear("MMM d"),
    MonthYear("MMMM yyyy"),
    MonthMedium("MMM"),
    JustMonthDate("MMMM"),
    JustYear("yyyy"),
    ShortDayYear("d MMM yyyy"),
    DateAndHour("yyyy-MM-dd HH"),
    AddHealthRecordDateTime("d MMM yyyy, hh:mm a"),
    NotificationDateTime("M/d/yy hh:mm a"),

    DateOfMonth("d"),
    ShortMonth("MMM"),
    ChartsMarkerDate("MMM d");

    /**
     * An invalid pattern string throws here, failing initialization of the whole enum.
     */
    val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern(pattern)
}
