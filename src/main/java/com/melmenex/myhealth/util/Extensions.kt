/*
 * Top-level helpers that parse and format dates, times and numbers with the DateFormat patterns,
 * map weekdays to two-letter codes and ActionDay numbers, and handle small JSON, stream, header,
 * string and list tasks. Server datetimes are read as UTC and shifted into tardis.zoneId(), and
 * formatServerDateTimeInZone shifts the other way before formatting. The OrNull parsers log at
 * debug level and return null where the plain parsers throw. Date formatters use Locale.US unless
 * a locale is passed.
 */
package com.melmenex.myhealth.util

import com.melmenex.myhealth.models.caredb.ActionDay
import com.melmenex.myhealth.models.charts.ChartData
import app.time.Clock
import app.time.DateFormat
import okhttp3.Headers
import timber.log.Timber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.threeten.bp.DayOfWeek
import org.threeten.bp.format.DateTimeFormatter
import com.google.gson.JsonObject
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneOffset
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt

// Renames every camel-case key of the object to its kebab-case form
fun JsonObject.normalizeMapKeys(locale: Locale) {
    // Only keys that toKebabCase changes are moved, so running this twice changes nothing. get(it)
    // is read before remove(it) runs on the old key.
    keySet()
        .filter { it != it.toKebabCase(locale) }
        .forEach {
            // The keys are collected into a list by filter before the loop, so the object is not
            // changed while its key set is being read.
            add(it.toKebabCase(locale), get(it))
            remove(it)
        }
}

/**
 * context defaults to the receiver scope's own coroutineContext, and block runs with that scope as
 * its receiver.
 */
fun <T : CoroutineScope> T.launchWithSelf(
    context: CoroutineContext = coroutineContext,
    block: suspend T.() -> Unit
) = launch(context) { block() }

/**
 * Walks back one day at a time, so a Wednesday moves back three days.
 */
fun LocalDate.atStartOfWeek(): LocalDate {
    var date = this
    // Stops at the first date whose dayOfWeek is SUNDAY, so a Sunday is returned unchanged.
    while (date.dayOfWeek != DayOfWeek.SUNDAY) {
        date = date.minusDays(1)
    }
    return date
}

fun DayOfWeek.toIcsDayCode(): String = when(this) {
    DayOfWeek.SUNDAY -> "SU"
    DayOfWeek.MONDAY -> "MO"
    DayOfWeek.TUESDAY -> "TU"
    DayOfWeek.WEDNESDAY -> "WE"
    DayOfWeek.THURSDAY -> "TH"
    DayOfWeek.FRIDAY -> "FR"
    DayOfWeek.SATURDAY -> "SA"
}

fun String.parseServerDate(): LocalDate =
    LocalDate.parse(this, DateTimeFormatter.ofPattern(DateFormat.ServerDate.pattern))

/**
 * Inverse of toIcsDayCode, and the match is case-sensitive: any other string, "su" included,
 * yields SATURDAY.
 */
fun String.parseIcsDayCode(): DayOfWeek {
    return when(this) {
        "SU" -> DayOfWeek.SUNDAY
        "MO" -> DayOfWeek.MONDAY
        "TU" -> DayOfWeek.TUESDAY
        "WE" -> DayOfWeek.WEDNESDAY
        "TH" -> DayOfWeek.THURSDAY
        "FR" -> DayOfWeek.FRIDAY
        "SA" -> DayOfWeek.SATURDAY
        else -> DayOfWeek.SATURDAY
    }
}

/**
 * Values 1 to 7 count from Sunday, and any other value yields SUNDAY.
 */
fun ActionDay.toDayOfWeek() = when(value) {
    1 -> DayOfWeek.SUNDAY
    2 -> DayOfWeek.MONDAY
    3 -> DayOfWeek.TUESDAY
    4 -> DayOfWeek.WEDNESDAY
    5 -> DayOfWeek.THURSDAY
    6 -> DayOfWeek.FRIDAY
    7 -> DayOfWeek.SATURDAY
    else -> DayOfWeek.SUNDAY
}

/**
 * Keeps this date and takes only the time of day from the clock's current reading.
 */
fun LocalDate.atTardisTime(tardis: Clock): LocalDateTime = this.atTime(tardis.now(true).toLocalTime())

/**
 * Reads the text as UTC wall time, then shifts it into the clock's zone: 10:00 UTC becomes 12:00
 * in a zone two hours ahead. Throws when the text does not match the pattern.
 */
fun String.parseServerDateTimeToLocal(tardis: Clock): LocalDateTime =
    LocalDateTime
        .parse(this, DateTimeFormatter.ofPattern(DateFormat.ServerDatetime.pattern))
        .atZone(ZoneOffset.UTC)
        .withZoneSameInstant(tardis.zoneId())
        .toLocalDateTime()

fun String.parseDateOrNull() : LocalDate? =
    try {
        LocalDate.parse(this, DateTimeFormatter.ofPattern(DateFormat.ServerDate.pattern))
    }
    catch (pEx: Exception) {
        Timber.d("Tried to parse '$this' as a date")
        null
    }

fun String.parseDateTimeOrNull(): LocalDateTime? =
    try {
        LocalDateTime.parse(this, DateTimeFormatter.ofPattern(DateFormat.ServerDatetime.pattern))
    }
    catch (pEx: Exception) {
        Timber.d("Tried to parse '$this' as a date time")
        null
    }

fun String.parseDoubleOrZero(): Double =
    try {
        toDouble()
    }
    catch (pEx: NumberFormatException) {
        Timber.e("$this could not be converted to an integer")
        0.0
    }

/**
 * Same shift as parseServerDateTimeToLocal, but a failure is logged and gives null.
 */
fun String.parseDateTimeInZoneOrNull(tardis: Clock): LocalDateTime? {
    return try {
        val result = LocalDateTime
            .parse(this, DateTimeFormatter.ofPattern(DateFormat.ServerDatetime.pattern))
            .atZone(ZoneOffset.UTC)
            .withZoneSameInstant(tardis.zoneId())
            .toLocalDateTime()
        result
    }
    catch (pEx: Exception) {
        Timber.d("Tried to parse '$this' as a datetime")
        return null
    }
}

fun String.parseTimeOrNull() : LocalTime? =
    try {
        LocalTime.parse(this, DateTimeFormatter.ofPattern(DateFormat.ServerTime.pattern))
    }
    catch (pEx: Exception) {
        Timber.d("Tried to parse '$this' as a time")
        null
    }

fun LocalDate.formatServerDate(): String =
    formatDate(DateFormat.ServerDate)

/**
 * Reverse of parseServerDateTimeToLocal: 12:00 in a zone two hours ahead is written as 10:00 UTC.
 */
fun LocalDateTime.formatServerDateTimeInZone(tardis: Clock): String =
    this.atZone(tardis.zoneId()).withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime()
        .formatDateTime(DateFormat.ServerDatetime)

fun LocalDateTime.formatServerDateTime(): String =
    formatDateTime(DateFormat.ServerDatetime)

/**
 * Each optional part is added after one space and skipped when null, so a null unit puts value2
 * right after value.
 */
fun ChartData.formatChartData() = buildString {
    append(value.toString())
    if (unit != null) append(" $unit")
    if (value2 != null) {
        append(" $value2")
    }
    if (unit2 != null) {
        append(" $unit2")
    }
}

/**
 * Covers seven days, from this date to six days later, so a start from atStartOfWeek ends on
 * Saturday.
 */
fun LocalDate.formatWeekRange(locale: Locale, format: DateFormat = DateFormat.DateMediumNoYear): String {
    val firstDay = this.formatDate(format, locale)
    val lastDay = this.plusDays(6L).formatDate(format, locale)
    return "$firstDay - $lastDay"
}

fun <T> T.takeIfMatching(predicate: (T) -> Boolean): T? =
    if (predicate(this)) this else null

/**
 * use closes both streams even when the copy throws. The file is overwritten, and data moves in 8
 * KiB chunks.
 */
@Throws(IOException::class)
fun InputStream.copyStreamToFile(file: File) {
    use { input ->
        file.outputStream().use { output ->
            input.copyTo(output, bufferSize = 8 * 1024)
        }
    }
}

/**
 * Takes the text after the first filename= and strips one pair of quotes, so attachment;
 * filename="a.pdf" gives a.pdf. It is null only when the header is absent; without filename=,
 * substringAfter returns the whole value.
 */
fun Headers.getContentDispositionFileName(): String? {
    val contentDisposition = get("Content-Disposition")
    return contentDisposition?.substringAfter("filename=")?.removeSurrounding("\"")
}

fun String?.firstCharOrEmpty() = if (this.isNullOrEmpty()) "" else get(0).toString()

/**
 * Returns only the first character, uppercased: "hello" gives "H".
 */
fun String?.capitalizeFirstChar() = firstCharOrEmpty().uppercase()

/**
 * Rounds when rounded is set or decimals is 0, so 2.5 gives "3". Otherwise it strips trailing
 * zeros and then the separator: 10.0 becomes "10.00", then "10.", then "10". The separator stops
 * the zero trim, so whole-number digits are kept. Both steps use the default locale.
 */
fun Double.formatDecimal(rounded: Boolean = false, decimals: Int = 2): String {
    return if (rounded || decimals == 0) {
        roundToInt().toString()
    }
    else {
        String.format("%.${decimals}f", this).trimEnd('0').trimEnd(DecimalFormatSymbols.getInstance().decimalSeparator)
    }
}


/**
 * Uses the locale's grouping and appends suffix with no space: 1234.5f in Locale.US gives
 * "1,234.5".
 */
fun formatFloat(value: Float, locale: Locale, suffix: String? = null): String =
    NumberFormat.getNumberInstance(locale)
        .format(value)
        .let {
            if (suffix == null) it
            else it + suffix
        }

fun formatInt(value: Int, locale: Locale, suffix: String? = null): String =
    NumberFormat.getIntegerInstance(locale)
        .format(value)
        .let {
            if (suffix == null) it
            else it + suffix
        }

fun LocalDate.formatDate(format: DateFormat, locale: Locale = Locale.US): String =
    this.format(DateTimeFormatter.ofPattern(format.pattern, locale))

fun LocalDateTime.formatDateTime(format: DateFormat, locale: Locale = Locale.US): String =
    this.format(DateTimeFormatter.ofPattern(format.pattern, locale))

fun LocalTime.formatTime(format: DateFormat, locale: Locale = Locale.US): String =
    this.format(DateTimeFormatter.ofPattern(format.pattern, locale))

/**
 * 150 gives "99+", while zero and negative counts give an empty string.
 */
fun formatBadgeCount(count: Int): String {
    return when {
        count > 99 -> "99+"
        count > 0 -> count.toString()
        else -> ""
    }
}

fun formatPercent(count: Int): String {
    return "$count%"
}

/**
 * 125 gives "2:05". Hours are not wrapped at 24, so 1500 gives "25:00".
 */
fun formatMinutesAsClock(minutes: Int): String {
    val hour = minutes / 60
    val min = minutes % 60
    val minString = if (min < 10) "0$min" else min.toString()
    return "$hour:$minString"
}

/**
 * A null map gives null, and a missing key or a null value gives defaultValue.
 */
fun <K, V> Map<K, V>?.getOrDefaultNullable(key: K, defaultValue: V) : V? {
    if (this == null) {
        return null
    }
    return this[key] ?: defaultValue
}

//Assumes implementing classes have correctly implemented the hashcode and equals methods
fun <T> List<T>.hasSameElements (other: List<T>) : Boolean {
    // Order is ignored, and counts per element are not compared, so [a, a, b] and [a, b, b] match.
    return this.size == other.size && this.containsAll(other) && other.containsAll(this)
}

/**
 * A null receiver gives false, and Locale.ROOT keeps the result the same on every device locale.
 */
fun String?.containsIgnoreCase(subStr: String): Boolean = this?.lowercase(Locale.ROOT)?.contains(subStr.lowercase(Locale.ROOT)) == true

/**
 * The lookbehind skips a leading capital and a capital after a digit.
 */
private val CAMEL_BOUNDARY_PATTERN = Regex("(?<=[a-zA-Z])[A-Z]")
/**
 * "userId" gives "user-id", "HTTPCode" gives "h-t-t-p-code" and "item2Name" gives "item2name".
 */
fun String.toKebabCase(locale: Locale): String = CAMEL_BOUNDARY_PATTERN.replace(this) { "-${it.value}" }.lowercase(locale)

fun String.isCompanyEmail(): Boolean =
    endsWith(".company.example") || endsWith("@company.example")

/**
 * True for 0 through size - 1, so it is false for every index of an empty list.
 */
fun List<*>.isValidIndex(index: Int): Boolean {
    return index >= 0 && index < this.size
}

/**
 * The year is compared after the shift into the clock's zone, so near New Year the zone decides
 * the result. Throws when the text does not parse.
 */
fun String.isSameYearAsNow(tardis: Clock): Boolean {
    val date = this.parseServerDateTimeToLocal(tardis)
    val currentDate = tardis.now()
    return date.year == currentDate.year
}

/**
 * Compares the two days by formatting both with the ServerDate pattern.
 */
fun String.isSameDayAsToday(tardis: Clock): Boolean {
    val date = this.parseServerDateTimeToLocal(tardis)
    val currentDate = tardis.now()
    return date.formatDateTime(DateFormat.ServerDate) == currentDate.formatDateTime(DateFormat.ServerDate)
}
