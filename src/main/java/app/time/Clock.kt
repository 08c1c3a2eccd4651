package app.time

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset
import org.threeten.bp.temporal.ChronoUnit

/**
 * The app's clock ("tardis"): now and today in the device's time zone, on threetenbp. The server
 * keeps its times in UTC, so the UTC forms are the server's now.
 *
 * The companion is the one instance the app hands out (AppModule.provideSessionTracker); a Clock
 * built on a fixed threetenbp clock gives a set time and zone.
 */
open class Clock(private val fixed: org.threeten.bp.Clock? = null) {

    companion object : Clock()

    /**
     * Read on every call, so a change of the device's zone is seen at once.
     */
    private val source: org.threeten.bp.Clock
        get() = fixed ?: org.threeten.bp.Clock.systemDefaultZone()

    val zone: ZoneId
        get() = source.zone

    fun zoneId(): ZoneId = zone

    /**
     * The zone's id, e.g. "America/Chicago", as the server's tz parameters take it.
     */
    fun timeZoneId(): String = zone.id

    fun timeZone(): String = timeZoneId()

    fun currentTimeZone(): String = timeZoneId()

    /**
     * zeroSeconds drops the seconds and nanos, for times the user sees or picks to the minute.
     */
    fun now(zeroSeconds: Boolean = false): LocalDateTime {
        val now = LocalDateTime.now(source)
        return if (zeroSeconds) now.truncatedTo(ChronoUnit.MINUTES) else now
    }

    fun today(): LocalDate = LocalDate.now(source)

    fun nowUtc(): LocalDateTime = LocalDateTime.now(source.withZone(ZoneOffset.UTC))

    fun serverNow(): LocalDateTime = nowUtc()

    /**
     * Minutes east of UTC now in the device's zone: -300 in New York in winter.
     */
    fun timezoneOffset(): Int =
        zone.rules.getOffset(source.instant()).totalSeconds / 60

    fun calendar(): Calendar = Calendar(today())

    /**
     * Due dates are checked against today: today and later days are valid, past days are not.
     */
    class Calendar(private val today: LocalDate) {
        fun isValidDueDate(date: LocalDate): Boolean = !date.isBefore(today)
    }
}
