// Part of the backend stand-in (stubs/server, see its README): health data from the stored readings.
package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt
import stub.server.StubServer.Request

/**
 * Part of the backend stand-in: health data, computed from the stored chart readings
 * ("showboat/chart-readings", times in the service's UTC "yyyy-MM-dd HH:mm:ss"), the seeded chart
 * catalogue ("showboat/charts"), the individual's preferences (pinned and other charts, preferred
 * sources) and weight goals (`dataengine/timeseries` records of type "BelreBex").
 * - `get-all-tiles` / `get-tiles`: a tile per chart with its latest reading and the change from a week
 *   earlier; all-tiles answers the pinned charts and, with `include-others=true`, the others; tiles
 *   after the first `count` are placeholders, which the app fills with `get-tiles`.
 * - `charts/type/get-details` and `get-readings`: the readings of the period of `scope` (week from
 *   Sunday, month, year) that holds `start` (else today), in the time zone `tz`, with its label,
 *   previous and next periods; the weight chart's progress from the period's first to its latest
 *   reading towards the latest goal.
 * - `charts/`: each chart's `owner-preferred-source` is the individual's saved choice, when there is one.
 */
internal class Health(private val server: StubServer) {
    private val store get() = server.store
    private fun format(pattern: String) = DateTimeFormatter.ofPattern(pattern, Locale.US)
    private val color = "#5B7DB8"

    fun handle(r: Request): JsonObject? = when {
        r.method != "GET" -> null
        r.key == "showboat/charts" && r.id == null -> charts(r)
        r.key == "showboat/individuals" && r.action == "get-all-tiles" -> allTiles(r)
        r.key == "showboat/individuals" && r.action == "get-tiles" -> JsonObject().apply {
            add("data", array(r.query["chart-types"].orEmpty().flatMap { it.split(',') }.map { tile(r, it, r.id!!, false) })) }
        r.key == "showboat/charts" && r.action == "get-details" -> details(r)
        r.key == "showboat/charts" && r.action == "get-readings" -> readingsOfPeriod(r)
        else -> null
    }

    /** A reading the app adds or edits gets its `value-label` (the enum's label, else the number), as the service fills it. */
    fun label(chartId: String, reading: JsonObject) {
        val value = reading.get("value")?.text()?.toDoubleOrNull() ?: return
        val schema = store.find("showboat/charts", chartId)?.attrs()?.obj("schema")?.obj("properties")?.obj("value")
        val index = schema?.arr("enum")?.indexOfFirst { it.text()?.toDoubleOrNull() == value } ?: -1
        reading.addProperty("value-label", schema?.arr("enumLabels")?.takeIf { index >= 0 }?.get(index)?.text() ?: number(value))
    }

    /** The chart a Bluetooth characteristic's reading belongs to (GATT glucose, blood pressure, weight). */
    fun chartOf(characteristic: String?): String? = when (characteristic?.uppercase()) {
        "2A18", "2A34" -> "BloodGlucose"
        "2A35" -> "BloodPressure"
        "2A9D" -> "BodyMass"
        else -> characteristic
    }

    private fun array(items: List<JsonObject>) = JsonArray().apply { items.forEach { add(it) } }

    private fun number(value: Double) = BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

    private fun zone(r: Request): ZoneId = ZoneId.of(r.param("tz") ?: "UTC")

    private fun timeOf(reading: JsonObject) = reading.str("time") ?: reading.str("begin-time") ?: ""

    private fun local(time: String, zone: ZoneId): LocalDateTime =
        LocalDateTime.parse(serviceTime(time), serviceTimeFormat).atOffset(ZoneOffset.UTC).atZoneSameInstant(zone).toLocalDateTime()

    private fun utc(time: LocalDateTime, zone: ZoneId): String = time.atZone(zone).withZoneSameInstant(ZoneOffset.UTC).format(serviceTimeFormat)

    /** The individual's readings of a chart (a reading with no individual is everyone's), oldest first. */
    private fun readings(chartId: String, individual: String?): List<JsonObject> =
        store.records("showboat/chart-readings").map { it.attrs() }
            .filter { it.str("chart-id") == chartId && (individual == null || it.str("individual-id").let { who -> who == null || who == individual }) }
            .sortedBy { timeOf(it) }

    private fun chart(id: String): JsonObject = store.find("showboat/charts", id)?.attrs() ?: JsonObject()

    private fun charts(r: Request): JsonObject {
        val (items, meta) = store.query(r.key, r.query)
        val chosen = server.accounts.preferences(r.session, r.param("individual-id"))?.arr("preferred-sources")?.map { it.asJsonObject }.orEmpty()
        return JsonObject().apply {
            add("data", array(items.map { chart -> chart.deepCopy().apply {
                val source = chosen.lastOrNull { it.str("chart-type") == chart.str("id") }?.str("source") ?: return@apply
                attrs().arr("source-options")?.forEach { it.asJsonObject.addProperty("owner-preferred-source", it.asJsonObject.str("value") == source) }
            } }))
            add("meta", meta)
        }
    }

    // ---- tiles ----

    private fun allTiles(r: Request): JsonObject {
        val entry = server.accounts.preferences(r.session, r.id)
        fun listed(name: String) = entry?.arr(name)?.mapNotNull { it.text() }.orEmpty()
        val count = r.param("count")?.toIntOrNull() ?: Int.MAX_VALUE
        var n = 0
        fun tiles(ids: List<String>) = array(ids.map { tile(r, it, r.id!!, n++ >= count) })
        return JsonObject().apply { add("data", JsonObject().apply {
            add("pinned-tiles", tiles(listed("pinned-charts")))
            if (r.param("include-others") == "true") add("other-tiles", tiles(listed("other-charts")))
        }) }
    }

    private fun tile(r: Request, id: String, individual: String, placeholder: Boolean): JsonObject {
        val chart = chart(id)
        val zone = zone(r)
        val today = LocalDate.now(zone)
        val data = JsonObject().apply {
            addProperty("chart-type", id); addProperty("title", chart.str("title") ?: id)
            addProperty("tada", false); addProperty("collapsed", false); addProperty("location-based", false)
            addProperty("read-only", chart.get("read-only")?.text() == "true"); addProperty("placeholder", placeholder)
        }
        fun wrap(type: String) = JsonObject().apply { addProperty("type", type); add("data", data) }
        if (placeholder) return wrap("value").also { data.addProperty("no-data-text", "Loading…") }
        val readings = readings(id, individual)
        val latest = readings.lastOrNull()
        if (id == "FeelingRating" && (latest == null || local(timeOf(latest), zone).toLocalDate() != today)) {
            data.addProperty("title", "How are you feeling?")
            return wrap("feeling_entry")
        }
        if (latest == null) return wrap("value").also { data.addProperty("no-data-text", "No readings yet.") }
        val unit = chart.obj("unit")?.str("display-plural")
        if (id in listOf("Steps", "AerobicSteps", "ActiveEnergyBurned")) {
            // The week's days, Sunday first: each day's total, and the average of the days with readings.
            val sunday = sundayOf(today)
            val days = (0L..6L).map { d -> readings.filter { local(timeOf(it), zone).toLocalDate() == sunday.plusDays(d) }
                .sumOf { it.get("value")?.text()?.toDoubleOrNull() ?: 0.0 } }
            val counted = days.filter { it > 0 }
            data.addProperty("value", String.format(Locale.US, "%,d", if (counted.isEmpty()) 0 else counted.average().roundToInt()))
            data.addProperty("label", "Daily average"); data.addProperty("timestamp", "This week")
            data.add("values", array(days.mapIndexed { i, v -> JsonObject().apply {
                addProperty("value", v); addProperty("label", "SMTWTFS"[i].toString()); addProperty("color", color) } }))
            return wrap("chart")
        }
        val value = latest.get("value")?.text()?.toDoubleOrNull()
        data.addProperty("value", latest.str("value-label") ?: value?.let { number(it) })
        data.addProperty("timestamp", stamp(timeOf(latest), zone, today))
        if (id == "FeelingRating") {
            data.addProperty("icon", "feeling_${latest.str("value-label")?.lowercase()}")
            return wrap("value")
        }
        data.addProperty("unit", unit)
        // The change from the value a week before the latest reading (the last reading by then, else the first).
        val weekBefore = LocalDateTime.parse(timeOf(latest).take(19), serviceTimeFormat).minusDays(7).format(serviceTimeFormat)
        val base = readings.lastOrNull { timeOf(it) <= weekBefore } ?: readings.first()
        val change = (value ?: 0.0) - (base.get("value")?.text()?.toDoubleOrNull() ?: 0.0)
        data.addProperty("label", when {
            change < 0 -> "Down ${number(-change)} ${unit.orEmpty()} this week"
            change > 0 -> "Up ${number(change)} ${unit.orEmpty()} this week"
            else -> "No change this week"
        })
        if (change != 0.0) { data.addProperty("icon", if (change < 0) "arrow_down" else "arrow_up"); data.addProperty("icon-color", color) }
        return wrap("value")
    }

    private fun stamp(time: String, zone: ZoneId, today: LocalDate): String {
        val at = local(time, zone)
        return when (at.toLocalDate()) {
            today -> "Today, " + at.format(format("h:mm a"))
            today.minusDays(1) -> "Yesterday, " + at.format(format("h:mm a"))
            else -> at.format(format("MMM d, yyyy"))
        }
    }

    // ---- periods: details and history ----

    /** A week (from Sunday), month or year of local days. */
    private inner class Period(val scope: String, day: LocalDate) {
        val first: LocalDate = when (scope) {
            "month" -> day.withDayOfMonth(1)
            "year" -> day.withDayOfYear(1)
            else -> sundayOf(day)
        }
        fun step(n: Long) = Period(scope, when (scope) { "month" -> first.plusMonths(n); "year" -> first.plusYears(n); else -> first.plusWeeks(n) })
        val last: LocalDate get() = step(1).first.minusDays(1)
        val label: String get() = when {
            scope == "month" -> first.format(format("MMMM yyyy"))
            scope == "year" -> first.year.toString()
            first.year != last.year -> first.format(format("MMM d, yyyy")) + " – " + last.format(format("MMM d, yyyy"))
            first.month != last.month -> first.format(format("MMM d")) + " – " + last.format(format("MMM d, yyyy"))
            else -> first.format(format("MMM d")) + " – " + last.format(format("d, yyyy"))
        }
    }

    private fun period(r: Request): Period {
        val zone = zone(r)
        return Period(r.param("scope") ?: "week", r.param("start")?.takeIf { it.isNotEmpty() }?.let { local(it, zone).toLocalDate() } ?: LocalDate.now(zone))
    }

    private fun meta(p: Period, zone: ZoneId) = JsonObject().apply {
        addProperty("start", utc(p.first.atStartOfDay(), zone))
        addProperty("end", utc(p.last.atTime(23, 59, 59), zone))
        addProperty("range-label", p.label)
        listOf("previous" to -1L, "next" to 1L).forEach { (name, n) -> add(name, JsonObject().apply {
            val other = p.step(n); addProperty("start", utc(other.first.atStartOfDay(), zone)); addProperty("range-label", other.label) }) }
    }

    private fun inPeriod(r: Request, meta: JsonObject): List<JsonObject> =
        readings(r.id!!, r.param("individual-id")).filter { timeOf(it) >= meta.str("start")!! && timeOf(it) <= meta.str("end")!! }

    private fun readingsOfPeriod(r: Request): JsonObject {
        val meta = meta(period(r), zone(r))
        var mine = inPeriod(r, meta)
        if (r.param("reverse") != "false") mine = mine.reversed()
        val (page, paging) = store.page(mine, r.query)
        meta.mergeFrom(paging)
        mine.firstNotNullOfOrNull { it.get("input-unit") }?.let { meta.add("unit", it) }
        return JsonObject().apply { add("data", array(page)); add("meta", meta) }
    }

    private fun details(r: Request): JsonObject {
        val id = r.id!!
        val chart = chart(id)
        val meta = meta(period(r), zone(r))
        val shown = inPeriod(r, meta).map { it.deepCopy().apply {
            if (!has("color")) addProperty("color", color); if (!has("shape")) addProperty("shape", "circle") } }
        val details = JsonObject().apply {
            addProperty("chart-title", chart.str("title"))
            addProperty("graph-type", when (id) { "BodyMass" -> "line"; "Steps", "AerobicSteps", "ActiveEnergyBurned" -> "column"; else -> "scatter" })
            addProperty("history-button-label", "See all readings")
            addProperty("no-data-text", "No readings yet.")
            addProperty("read-only", chart.get("read-only")?.text() == "true")
            add("chart-legend-items", array(listOf(JsonObject().apply {
                addProperty("label", chart.str("title")); addProperty("color", color); addProperty("shape", "circle") })))
            add("readings", array(shown))
            add("summaries", array(if (id == "BodyMass" && r.param("allow-summary") != "false")
                listOf(progress(shown, goal(r.param("individual-id")), chart.obj("unit")?.str("display-plural"), zone(r))) else emptyList()))
        }
        return JsonObject().apply { add("data", array(listOf(details))); add("meta", meta) }
    }

    /** The individual's latest weight goal: the last value of the latest "BelreBex" timeseries. */
    private fun goal(individual: String?): Double? = store.records("dataengine/timeseries").map { it.attrs() }
        .filter { it.str("type") == "BelreBex" && it.str("individual-id") == individual }
        .flatMap { it.arr("data")?.map { d -> d.asJsonObject }.orEmpty() }
        .maxByOrNull { it.str("time") ?: "" }?.get("value")?.text()?.toDoubleOrNull()

    /** Progress from the period's first reading to its latest, towards the goal. */
    private fun progress(shown: List<JsonObject>, goal: Double?, unit: String?, zone: ZoneId): JsonObject {
        fun valueOf(reading: JsonObject?) = reading?.get("value")?.text()?.toDoubleOrNull()
        val start = valueOf(shown.firstOrNull())
        val latest = valueOf(shown.lastOrNull())
        val moved = if (start == null || latest == null) null else if (goal != null && goal > start) latest - start else start - latest
        val percent = if (moved == null || goal == null || goal == start) null else (moved * 100 / abs(start!! - goal)).roundToInt()
        fun record(label: String, value: Double?, date: String? = null, progressLabel: String? = null) = JsonObject().apply {
            addProperty("label", label); addProperty("label-color", "#333A45")
            value?.let { addProperty("value", number(it)); addProperty("unit", unit) }
            addProperty("date", date); addProperty("progress-label", progressLabel)
        }
        return JsonObject().apply {
            addProperty("type", "summary_progress")
            add("data", JsonObject().apply {
                addProperty("title", "Progress"); addProperty("title-color", "#333A45")
                addProperty("set-goal-label", "Set goal"); addProperty("set-goal-label-color", "#2F4A7F")
                add("start", record("Start", start, shown.firstOrNull()?.let { local(timeOf(it), zone).format(format("MMM d")) }))
                add("goal", record("Goal", goal))
                add("progress", record("Progress", moved, progressLabel = percent?.let { "$it% of the way" }))
            })
        }
    }
}
