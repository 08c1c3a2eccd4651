package com.melmenex.myhealth.util

import com.melmenex.myhealth.models.caredb.ActionDay
import com.melmenex.myhealth.models.charts.ChartData
import datetime.Clock
import datetime.DateFormat
import ff.s_2
import hg.a_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.threeten.bp.DayOfWeek
import org.threeten.bp.format.DateTimeFormatter
import qc.m_2
import zf.d_2
import zf.e_2
import zf.f_2
import zf.k_2
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.text.NumberFormat
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt

// Renames every camel-case key of the object to its kebab-case form
fun m_2.normalizeMapKeys(locale: Locale) {
    // Only keys that toKebabCase changes are moved, so running this twice changes nothing. C(it)
    // is read before G(it) runs on the old key.
    E()
        .filter { it != it.toKebabCase(locale) }
        .forEach {
            u(it.toKebabCase(locale), C(it))
            G(it)
        }
}

/**
 * block runs with this scope as receiver, not the new coroutine's scope.
 */
fun <T : CoroutineScope> T.launchWithSelf(
    context: CoroutineContext = coroutineContext,
    block: suspend T.() -> Unit
) = launch(context) { block() }

fun d_2.atStartOfWeek(): d_2 {
    var date = this
    // Stops at the first date whose d0() is SUNDAY, so a Sunday is returned unchanged.
    while (date.d0() != DayOfWeek.SUNDAY) {
        date = date.q0(1)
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

fun String.parseServerDate(): d_2 =
    d_2.E0(this, DateTimeFormatter.ofPattern(DateFormat.ServerDate.pattern))

/**
 * Matching is case-sensitive, and any other code gives SATURDAY.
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
 * Values run 1 to 7 from Sunday, and anything else gives SUNDAY.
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

fun d_2.atTardisTime(tardis: Clock): e_2 = this.C(tardis.now(true).P())

fun String.parseServerDateTimeToLocal(tardis: Clock): e_2 =
    e_2
        .m0(this, DateTimeFormatter.ofPattern(DateFormat.ServerDatetime.pattern))
        .C(k_2.r)
        .O(tardis.zoneId())
        .K()

/**
 * Any parse failure is logged and gives null.
 */
fun String.parseDateOrNull() : d_2? =
    try {
        d_2.E0(this, DateTimeFormatter.ofPattern(DateFormat.ServerDate.pattern))
    }
    catch (pEx: Exception) {
        a_2.a("Tried to parse '$this' as a date")
        null
    }

fun String.parseDateTimeOrNull(): e_2? =
    try {
        e_2.m0(this, DateTimeFormatter.ofPattern(DateFormat.ServerDatetime.pattern))
    }
    catch (pEx: Exception) {
        a_2.a("Tried to parse '$this' as a date time")
        null
    }

/**
 * Only NumberFormatException is caught, so blank or invalid text gives 0.0.
 */
fun String.parseDoubleOrZero(): Double =
    try {
        toDouble()
    }
    catch (pEx: NumberFormatException) {
        a_2.e("$this could not be converted to an integer")
        0.0
    }

fun String.parseDateTimeInZoneOrNull(tardis: Clock): e_2? {
    return try {
        val result = e_2
            .m0(this, DateTimeFormatter.ofPattern(DateFormat.ServerDatetime.pattern))
            .C(k_2.r)
            .O(tardis.zoneId())
            .K()
        result
    }
    catch (pEx: Exception) {
        a_2.a("Tried to parse '$this' as a datetime")
        return null
    }
}

fun String.parseTimeOrNull() : f_2? =
    try {
        f_2.V(this, DateTimeFormatter.ofPattern(DateFormat.ServerTime.pattern))
    }
    catch (pEx: Exception) {
        a_2.a("Tried to parse '$this' as a time")
        null
    }

fun d_2.formatServerDate(): String =
    formatDate(DateFormat.ServerDate)

fun e_2.formatServerDateTimeInZone(tardis: Clock): String =
    this.C(tardis.zoneId()).O(k_2.r).K()
        .formatDateTime(DateFormat.ServerDatetime)

fun e_2.formatServerDateTime(): String =
    formatDateTime(DateFormat.ServerDatetime)

/**
 * unit2 is appended even when value2 is null. Value 120, unit "mg" and value2 80 give "120 mg 80".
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

fun d_2.formatWeekRange(locale: Locale, format: DateFormat = DateFormat.DateMediumNoYear): String {
    val firstDay = this.formatDate(format, locale)
    val lastDay = this.H0(6L).formatDate(format, locale)
    return "$firstDay - $lastDay"
}

fun <T> T.takeIfMatching(predicate: (T) -> Boolean): T? =
    if (predicate(this)) this else null

@Throws(IOException::class)
fun InputStream.copyStreamToFile(file: File) {
    // Both streams close even if the copy throws, and an existing file is truncated first.
    use { input ->
        file.outputStream().use { output ->
            input.copyTo(output, bufferSize = 8 * 1024)
        }
    }
}

fun s_2.getContentDispositionFileName(): String? {
    val contentDisposition = f("Content-Disposition")
    // substringAfter returns the whole header when "filename=" is absent. For `attachment;
    // filename="a.pdf"` this gives a.pdf, and a missing header gives null.
    return contentDisposition?.substringAfter("filename=")?.removeSurrounding("\"")
}

/**
 * Null or empty gives an empty string.
 */
fun String?.firstCharOrEmpty() = if (this.isNullOrEmpty()) "" else get(0).toString()

fun String?.capitalizeFirstChar() = firstCharOrEmpty().uppercase()

/**
 * rounded, or zero decimals, ignores the format. With 2 decimals, 3.14159 gives "3.14", 2.50 gives
 * "2.5" and 2.00 gives "2".
 */
fun formatDecimal(value: Double, rounded: Boolean = false, decimals: Int = 2): String {
    return if (rounded || decimals == 0) {
        value.roundToInt().toString()
    }
    else {
        String.format("%.${decimals}f", value).trimEnd('0').trimEnd('.')
    }
}


/**
 * The suffix is added with no space. In Locale.US, 1234.5 gives "1,234.5".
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

fun d_2.formatDate(format: DateFormat, locale: Locale = Locale.US): String =
    this.E(DateTimeFormatter.ofPattern(format.pattern, locale))

fun e_2.formatDateTime(format: DateFormat, locale: Locale = Locale.US): String =
    this.E(DateTimeFormatter.ofPattern(format.pattern, locale))

fun f_2.formatTime(format: DateFormat, locale: Locale = Locale.US): String =
    this.D(DateTimeFormatter.ofPattern(format.pattern, locale))

/**
 * Zero or negative gives an empty badge, and 100 gives "99+".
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
 * Hours never wrap at 24: 125 gives "2:05" and 1500 gives "25:00".
 */
fun formatMinutesAsClock(minutes: Int): String {
    val hour = minutes / 60
    val min = minutes % 60
    val minString = if (min < 10) "0$min" else min.toString()
    return "$hour:$minString"
}

/**
 * A null map gives null, not defaultValue. A key stored with a null value gives defaultValue.
 */
fun <K, V> Map<K, V>?.getOrDefaultNullable(key: K, defaultValue: V) : V? {
    if (this == null) {
        return null
    }
    return this[key] ?: defaultValue
}

//Assumes implementing classes have correctly implemented the hashcode and equals methods
fun <T> List<T>.hasSameElements (other: List<T>) : Boolean {
    return this.size == other.size && this.containsAll(other) && other.containsAll(this)
}

/**
 * A null receiver gives false. Locale.ROOT keeps case folding the same on every device.
 */
fun String?.containsIgnoreCase(subStr: String): Boolean = this?.lowercase(Locale.ROOT)?.contains(subStr.lowercase(Locale.ROOT)) == true

/**
 * Matches an uppercase letter that follows a letter. "HTTPCode" becomes "h-t-t-p-code", and "a1B"
 * becomes "a1b" because a digit before B adds no hyphen.
 */
private val CAMEL_BOUNDARY_PATTERN = Regex("(?<=[a-zA-Z])[A-Z]")
fun String.toKebabCase(locale: Locale): String = CAMEL_BOUNDARY_PATTERN.replace(this) { "-${it.value}" }.lowercase(locale)

fun String.isCompanyEmail(): Boolean =
    endsWith(".company.example") || endsWith("@company.example")

fun List<*>.isValidIndex(index: Int): Boolean {
    return index >= 0 && index < this.size
}

fun String.isSameInstantAsNow(tardis: Clock): Boolean {
    val date = this.parseServerDateTimeToLocal(tardis)
    val currentDate = tardis.now()
    return date.c0() == currentDate.c0()
}

fun String.isSameDayAsToday(tardis: Clock): Boolean {
    val date = this.parseServerDateTimeToLocal(tardis)
    val currentDate = tardis.now()
    // Both sides are compared as ServerDate strings, so the time of day is ignored.
    return date.formatDateTime(DateFormat.ServerDate) == currentDate.formatDateTime(DateFormat.ServerDate)
}
