package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import stub.server.StubServer.Request

/**
 * Part of the backend stand-in: the main screen, the home feed and sharing, worked out from what is
 * stored. The navigation is the seeded catalogue `showboat/mobile-navigation-items` with the
 * individual's `mobile-nav-items` (preferences) as the bottom tabs. Home-feed logs
 * (`showboat/homefeed-logs`) are answered with their data from the records they show: shortcuts
 * from `pinned-features`, the wellness vision from the individual's `caredb/goals` of that
 * category, to-dos (gone once done), today's doses of medication schedules with their `taken`
 * records, notifications with their acknowledgement, the feeling prompt (a reading once today's
 * FeelingRating is stored) and the count of unacknowledged notifications (none: no summary). A response to a log is
 * applied to those records. A share names its recipient by the e-mail of an account.
 */
internal class Feed(private val server: StubServer) {
    private val store get() = server.store
    private val medications = Medications(server)

    fun handle(r: Request): JsonObject? = when {
        r.method == "GET" && r.key == "showboat/individuals" && r.action == "get-mobile-navigation" -> navigation(r)
        r.method == "GET" && r.key == "showboat/homefeed-logs" && r.id == null -> logs(r)
        r.method == "POST" && r.key == "showboat/homefeed-logs" && r.action == "respond" -> respond(r)
        r.method == "POST" && r.key == "identity/shared-individuals" && r.id == null -> share(r)
        else -> null
    }

    private fun data(json: JsonObject) = JsonObject().apply { add("data", json) }
    private fun attributesOf(body: JsonObject) = body.obj("data")?.let { it.obj("attributes") ?: it } ?: body
    private fun mine(a: JsonObject, individual: String?) = a.str("individual-id").let { it == null || it == individual }

    /** Fixed items listed before the others lead the tabs, the rest of the fixed ones close them; what is not a tab goes to its section. */
    private fun navigation(r: Request): JsonObject {
        val catalogue = store.records("showboat/mobile-navigation-items").map { it.attrs() }
        fun fixed(item: JsonObject) = item.get("is-fixed")?.text() == "true"
        val chosen = server.accounts.preferences(r.session, r.id)?.arr("mobile-nav-items")?.mapNotNull { it.text() }.orEmpty()
            .mapNotNull { name -> catalogue.firstOrNull { it.str("name") == name && !fixed(it) } }
        val lead = catalogue.takeWhile { fixed(it) }
        fun item(a: JsonObject) = a.deepCopy().apply { remove("section") }
        val primary = (lead + chosen + catalogue.filter { fixed(it) && it !in lead }).map { item(it) }
        val sections = catalogue.filter { !fixed(it) && it !in chosen }.groupBy { it.str("section") }
        return data(JsonObject().apply {
            add("primary-items", JsonArray().apply { primary.forEach { add(it) } })
            add("secondary-sections", JsonArray().apply { sections.forEach { (name, items) -> add(JsonObject().apply {
                addProperty("display-name", name); add("items", JsonArray().apply { items.forEach { add(item(it)) } }) }) } })
        })
    }

    private fun logs(r: Request): JsonObject {
        val individual = r.param("individual-id")
        val (items, meta) = store.query(r.key, r.query)
        val shown = items.mapNotNull { log -> log.deepCopy().takeIf { shown(r, it, individual) } }
        return JsonObject().apply { add("data", JsonArray().apply { shown.forEach { add(it) } }); add("meta", meta) }
    }

    /** Fills a log's data from the records it shows; false when it has nothing to show. */
    private fun shown(r: Request, log: JsonObject, individual: String?): Boolean {
        val a = log.attrs()
        val entry = a.obj("entry-data") ?: JsonObject().also { a.add("entry-data", it) }
        when (a.str("entry-type")) {
            "shortcuts" -> entry.add("feature-shortcuts", server.accounts.preferences(r.session, individual)?.arr("pinned-features")?.deepCopy() ?: JsonArray())
            "wellness-vision", "wellness-vision-prompt" -> {
                val goal = store.records("caredb/goals").lastOrNull {
                    it.attrs().str("ui-category") == "wellness-vision" && it.attrs().str("individual-id") == individual }
                a.addProperty("entry-type", if (goal == null) "wellness-vision-prompt" else "wellness-vision")
                if (goal == null) a.remove("entry-data") else {
                    entry.add("description", goal.attrs().get("description")); entry.addProperty("goal-id", goal.str("id")) }
            }
            "todo" -> {
                val todo = store.find("caredb/todo-entries", entry.str("todo-id") ?: "")?.attrs() ?: return false
                if (todo.get("done")?.text() == "true") return false
                entry.add("text", todo.get("text")); entry.add("due-time", todo.get("due-time"))
            }
            "medication-scheduler" -> {
                val doses = doses(individual)
                if (doses.size() == 0) return false
                entry.add("schedulers", doses)
            }
            "notification" -> {
                val notification = store.find("courier/user-notifications", a.str("entry-id") ?: "")?.attrs() ?: return false
                entry.addProperty("acknowledged", notification.get("acknowledged")?.text() == "true")
                entry.add("created-at", notification.get("created-at")); entry.add("data", notification.get("data"))
            }
            "notification-summary-generic" -> {
                val count = store.records("courier/user-notifications").count { mine(it.attrs(), individual) && it.attrs().get("acknowledged")?.text() != "true" }
                if (count == 0) return false
                entry.addProperty("count", count)
            }
            "timeseries" -> if (entry.str("chart-type") == "FeelingRating") feeling(entry, individual)
        }
        return true
    }

    /** The feeling prompt, or today's feeling once one is stored: its label from the chart's choices. */
    private fun feeling(entry: JsonObject, individual: String?) {
        val today = LocalDate.now(ZoneOffset.UTC).toString()
        val reading = store.records("showboat/chart-readings").map { it.attrs() }
            .filter { it.str("chart-id") == "FeelingRating" && mine(it, individual) && it.str("time")?.take(10) == today }
            .maxByOrNull { it.str("time")!! }
        entry.addProperty("is-prompt", reading == null)
        if (reading == null) { entry.remove("value"); return }
        val value = reading.get("value")?.text()?.toDoubleOrNull()
        val choices = store.find("showboat/charts", "FeelingRating")?.attrs()?.obj("schema")?.obj("properties")?.obj("value")
        val index = choices?.arr("enum")?.indexOfFirst { it.text()?.toDoubleOrNull() == value } ?: -1
        entry.addProperty("value", reading.str("value-label") ?: choices?.arr("enumLabels")?.takeIf { index >= 0 }?.get(index)?.text()
            ?: value?.let { if (it % 1.0 == 0.0) it.toLong().toString() else it.toString() })
        entry.add("time", reading.get("time"))
    }

    /** Today's dose of each schedule of the individual's active medications (Medications.doseOn), with the doses recorded today. */
    private fun doses(individual: String?): JsonArray {
        val now = LocalDateTime.now(ZoneOffset.UTC)
        val takens = store.records("caredb/medication-taken-medications")
        return JsonArray().apply {
            store.records("caredb/medication-statements").filter { mine(it.attrs(), individual) }.forEach { statement ->
                val ui = statement.attrs().obj("_ui") ?: statement.attrs()
                if (ui.str("status") != "active") return@forEach
                ui.arr("schedulers")?.mapNotNull { it as? JsonObject }?.forEach { s ->
                    val dose = medications.doseOn(s, now.toLocalDate()) ?: return@forEach
                    val next = generateSequence(now.toLocalDate()) { it.plusDays(1) }.take(8).firstNotNullOfOrNull { d -> medications.doseOn(s, d)?.takeIf { it.isAfter(now) } }
                    add(JsonObject().apply {
                        add("medication-statement", JsonObject().apply {
                            addProperty("id", statement.str("id")); add("display-name", ui.get("display-name"))
                            add("dose-value", ui.get("dose-value")); add("doses-unit", ui.get("dose-unit")) })
                        addProperty("scheduler-id", s.str("id")); addProperty("recurrence", dose.format(serviceTimeFormat))
                        addProperty("next-due-at", (next ?: dose).format(serviceTimeFormat))
                        add("takens", JsonArray().apply { takens.filter { it.attrs().str("medication-scheduler-id") == s.str("id") && it.attrs().str("taken-at")?.take(10) == now.toLocalDate().toString() }.forEach { t ->
                            add(JsonObject().apply { add("id", t.get("id")); add("status", t.attrs().get("status")); add("taken-at", t.attrs().get("taken-at")) }) } })
                    })
                }
            }
        }
    }

    /**
     * A response is applied to what the log shows: a to-do is done; a dose is recorded as the
     * schedule's `taken` record (as the app's own Take/Skip posts it); anything else is kept on the log.
     */
    private fun respond(r: Request): JsonObject {
        val log = store.find(r.key, r.id!!) ?: throw ApiError(404, "InvalidReference", "no homefeed-log ${r.id}")
        val body = attributesOf(r.body)
        val entry = log.attrs().obj("entry-data") ?: JsonObject()
        when (log.attrs().str("entry-type")) {
            "todo" -> store.find("caredb/todo-entries", entry.str("todo-id") ?: "")?.attrs()?.addProperty("done", body.str("value") == "done")
            "medication-scheduler" -> {
                val scheduler = store.find("caredb/medication-schedulers", body.str("scheduler-id") ?: "")
                    ?: throw ApiError(404, "InvalidReference", "no medication-scheduler ${body.str("scheduler-id")}")
                val taken = JsonObject().apply { add("status", body.get("status")); add("taken-at", body.get("taken-at"))
                    add("medication-statement-id", scheduler.attrs().get("medication-statement-id")); addProperty("medication-scheduler-id", scheduler.str("id")) }
                store.create("caredb/medication-taken-medications", "medication-taken-medications", taken, r.session?.userId)
            }
        }
        log.attrs().apply { add("response", body); addProperty("responded-at", now()) }
        return data(log)
    }

    /** A share names an account by its e-mail; sharing twice with the same one is refused. */
    private fun share(r: Request): JsonObject {
        val body = attributesOf(r.body)
        val email = body.str("shared-with-email")?.trim()
        val account = server.accounts.account(email) ?: throw ApiError(400, "SharedWithEmailNotFound", "no account for $email")
        val user = store.find("identity/users", account.userId)!!.attrs()
        val individual = body.str("individual-id")
        if (store.records(r.key).any { it.attrs().str("individual-id") == individual && it.attrs().str("shared-with-id") == account.userId })
            throw ApiError(400, "AlreadyShared", "already shared with $email")
        val attributes = JsonObject().apply {
            addProperty("individual-id", individual); addProperty("shared-with-id", account.userId)
            addProperty("shared-type", body.str("shared-type") ?: "read_write")
            add("shared-with-details", JsonObject().apply {
                addProperty("type", "user"); addProperty("id", account.userId); add("email", user.get("email"))
                add("first-name", user.get("first-name")); add("last-name", user.get("last-name"))
                addProperty("name", listOfNotNull(user.str("first-name"), user.str("last-name")).joinToString(" ")) })
        }
        return data(store.create(r.key, "shared-individuals", attributes, r.session?.userId))
    }
}
