package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import stub.server.StubServer.Request

/**
 * Part of the backend stand-in: medication statements as the service keeps and answers them.
 * A statement's schedules (`_ui.schedulers`) are `caredb/medication-schedulers` records; doses are
 * the `taken` child records (`caredb/medication-taken-medications`); each schedule's dose of a day,
 * that day's doses, the next due time, the last-taken time and the weekly summary are worked out
 * from them. Times are the service's "yyyy-MM-dd HH:mm:ss" in UTC.
 */
class Medications(private val server: StubServer) {
    private val store get() = server.store

    private fun JsonObject.schedulers() = attrs().obj("_ui")?.arr("schedulers")?.mapNotNull { it as? JsonObject }.orEmpty()
    private fun doses() = store.records(TAKENS).map { d -> d.attrs().deepCopy().apply { add("id", d.get("id")) } }
    private fun dayOf(dose: JsonObject) = dose.str("taken-at")?.take(10)

    /** A schedule's dose time on a date: on or after its start, on one of its days, at its start time. */
    internal fun doseOn(scheduler: JsonObject, date: LocalDate): LocalDateTime? {
        val start = scheduler.str("start-at")?.let { runCatching { LocalDateTime.parse(it, serviceTimeFormat) }.getOrNull() } ?: return null
        val days = scheduler.arr("byday")?.mapNotNull { it.text() }.orEmpty()
        return if (!date.isBefore(start.toLocalDate()) && date.dayOfWeek.name.take(2) in days) date.atTime(start.toLocalTime()) else null
    }

    /** The schedules a posted or patched statement carries become scheduler records (their ids given back); dropped ones go. */
    fun saveSchedulers(statement: JsonObject, userId: String?) {
        val kept = statement.schedulers().map { s ->
            val attributes = s.deepCopy().apply { remove("id"); addProperty("medication-statement-id", statement.str("id")) }
            val record = s.str("id")?.let { store.find(SCHEDULERS, it) }?.also { it.attrs().mergeFrom(attributes) }
                ?: store.create(SCHEDULERS, "medication-schedulers", attributes, userId)
            s.addProperty("id", record.str("id"))
            record.str("id")
        }
        store.records(SCHEDULERS).removeIf { it.attrs().str("medication-statement-id") == statement.str("id") && it.str("id") !in kept }
    }

    /** A new statement names who added it (`_ui.created-by`) and keeps its schedules. */
    fun created(statement: JsonObject, userId: String?) {
        val user = userId?.let { store.find("identity/users", it)?.attrs() }
        statement.attrs().obj("_ui")?.add("created-by", JsonObject().apply {
            addProperty("first-name", user?.str("first-name")); addProperty("last-name", user?.str("last-name")) })
        saveSchedulers(statement, userId)
    }

    /** A PATCH carries the app's fields of the statement: they live in `_ui`. */
    fun patch(statement: JsonObject, body: JsonObject, userId: String?) {
        val changes = (body.obj("data") ?: body).obj("attributes")
        val ui = statement.attrs().obj("_ui")
        if (changes == null || ui == null) return store.patch(statement, body)
        ui.mergeFrom(changes)
        store.patch(statement, JsonObject())
        saveSchedulers(statement, userId)
    }

    fun deleted(statementId: String) {
        store.records(SCHEDULERS).removeIf { it.attrs().str("medication-statement-id") == statementId }
    }

    /**
     * A statement as answered: its attachments (an empty list when it has none) and last-taken time in `_ui` and, for
     * `include[scheduler-details-for-date]`, each schedule's dose time that day (`recurrence`), the
     * doses recorded that day (`takens`) and its next due time.
     */
    fun shown(r: Request, record: JsonObject): JsonObject {
        if (r.key != STATEMENTS) return record
        val answer = record.deepCopy()
        val ui = answer.attrs().obj("_ui") ?: return answer
        ui.add("attachments", answer.attrs().arr("attachments") ?: JsonArray())
        doses().filter { it.str("medication-statement-id") == record.str("id") && it.str("status").equals("taken", true) }
            .mapNotNull { it.str("taken-at") }.maxOrNull()?.let { ui.addProperty("last-taken-at", it) }
        val date = r.param("include[scheduler-details-for-date]")?.let { LocalDate.parse(it.take(10)) } ?: return answer
        val now = LocalDateTime.now(ZoneOffset.UTC)
        answer.schedulers().forEach { s ->
            s.remove("recurrence")
            doseOn(s, date)?.let { s.addProperty("recurrence", it.format(serviceTimeFormat)) }
            val mine = doses().filter { it.str("medication-scheduler-id") == s.str("id") }
            s.add("takens", JsonArray().apply {
                mine.filter { dayOf(it) == date.toString() }.forEach { d ->
                    add(JsonObject().apply { add("id", d.get("id")); add("status", d.get("status")); add("taken-at", d.get("taken-at")) })
                }
            })
            // The next dose after now that has none recorded on its day.
            generateSequence(now.toLocalDate()) { it.plusDays(1) }.take(400)
                .firstNotNullOfOrNull { day -> doseOn(s, day)?.takeIf { at -> at.isAfter(now) && mine.none { dayOf(it) == day.toString() } } }
                ?.let { s.addProperty("next-due-at", it.format(serviceTimeFormat)) }
        }
        return answer
    }

    /** One medication's week from week-of: its scheduled doses, and those taken, skipped or missed (past with none recorded). */
    fun weeklySummary(statementId: String, weekOf: String): JsonObject {
        val start = LocalDate.parse(weekOf.take(10))
        val end = start.plusDays(6)
        val week = generateSequence(start) { it.plusDays(1) }.take(7).toList()
        val doses = doses().filter {
            val day = dayOf(it)?.let { d -> runCatching { LocalDate.parse(d) }.getOrNull() }
            it.str("medication-statement-id") == statementId && day != null && !day.isBefore(start) && !day.isAfter(end)
        }
        val now = LocalDateTime.now(ZoneOffset.UTC)
        val scheduled = store.find(STATEMENTS, statementId)?.schedulers().orEmpty()
            .flatMap { s -> week.mapNotNull { day -> doseOn(s, day)?.let { s.str("id") to it } } }
        val missed = scheduled.count { (id, at) ->
            at.isBefore(now) && doses.none { it.str("medication-scheduler-id") == id && dayOf(it) == at.toLocalDate().toString() }
        }
        fun count(status: String) = doses.count { it.str("status").equals(status, ignoreCase = true) }
        return JsonObject().apply {
            addProperty("start-of-week", start.toString()); addProperty("end-of-week", end.toString())
            addProperty("taken-count", count("taken")); addProperty("skipped-count", count("skipped"))
            addProperty("missed-count", missed); addProperty("scheduled-doses-count", scheduled.size)
        }
    }

    companion object {
        const val STATEMENTS = "caredb/medication-statements"
        const val SCHEDULERS = "caredb/medication-schedulers"
        const val TAKENS = "caredb/medication-taken-medications"
    }
}
