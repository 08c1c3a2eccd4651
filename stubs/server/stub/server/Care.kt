package stub.server

// Part of the backend stand-in (stubs/server), not of the app.

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import stub.server.StubServer.Request

/**
 * Care records the service answers from what is stored: actions with the daily achievements of the
 * asked week (`week-of`, this week by default; weeks start on Sunday) and all-time figures counted
 * from every stored achievement, a day's achievement set or cleared, reminder days and times from
 * the reminder schedulers, a challenge's leaderboard, and the caller joining a video channel.
 */
internal class Care(private val server: StubServer) {
    private val store get() = server.store
    private val achievements = "caredb/action-daily-achievements"

    private fun data(json: JsonElement) = JsonObject().apply { add("data", json) }
    private fun list(items: List<JsonElement>, meta: JsonObject) = JsonObject().apply {
        add("data", JsonArray().apply { items.forEach { add(it) } }); add("meta", meta)
    }
    private fun body(r: Request) = r.body.obj("data")?.let { it.obj("attributes") ?: it } ?: r.body
    private fun action(id: String) = store.find("caredb/actions", id) ?: throw ApiError(404, "InvalidReference", "no action $id")

    fun handle(r: Request): JsonElement? = when {
        r.key == "caredb/challenges" && r.method == "GET" && r.action == "get-participants" -> participants(r)
        r.key != "caredb/actions" -> null
        r.method == "GET" && r.id == null -> store.query(r.key, r.query).let { (items, meta) -> list(items.map { answer(it, week(r.param("week-of"))) }, meta) }
        r.method == "GET" && r.action == null -> data(answer(action(r.id!!), week(r.param("week-of"))))
        r.method == "PATCH" && r.action == null -> action(r.id!!).let { store.patch(it, r.body); reminders(it.attrs()); data(answer(it, week(null))) }
        r.method == "POST" && r.action == "set-daily-achievement" -> setAchievement(r)
        // Stopping ends tracking on the date given (today by default); the answer carries the all-time figures.
        r.method == "POST" && r.action?.startsWith("stop-") == true -> action(r.id!!).let {
            it.attrs().addProperty("stop-date", body(r).str("date") ?: LocalDate.now().toString()); data(answer(it, week(null))) }
        else -> null
    }

    /** The Sunday that starts the week of a date ("2026-12-16", or a datetime); today's week when none parses. */
    private fun week(date: String?): LocalDate {
        val day = date?.let { runCatching { LocalDate.parse(it.take(10)) }.getOrNull() } ?: LocalDate.now()
        return sundayOf(day)
    }

    private fun dayOf(a: JsonObject) = a.str("date")?.let { runCatching { LocalDate.parse(it.take(10)) }.getOrNull() }

    /**
     * A day's answer: unchecking (achieved false and nothing answered) clears the day; any other answer
     * is kept, achieved unless it is a "no" (able-to-complete false).
     */
    private fun setAchievement(r: Request): JsonElement {
        val action = action(r.id!!)
        val body = body(r)
        val date = body.str("date") ?: throw ApiError(400, "InvalidParameter", "date")
        store.records(achievements).removeIf { it.attrs().str("action-id") == r.id && it.attrs().str("date") == date }
        val answered = listOf("able-to-complete", "scale-value", "value").any { body.get(it)?.isJsonNull == false }
        if (answered || body.get("achieved")?.text() == "true") {
            val a = JsonObject().apply { body.entrySet().filter { !it.value.isJsonNull }.forEach { (k, v) -> add(k, v.deepCopy()) } }
            a.addProperty("action-id", r.id)
            a.addProperty("achieved", body.get("able-to-complete")?.takeIf { !it.isJsonNull }?.asBoolean ?: true)
            store.create(achievements, "action-daily-achievements", a, r.session?.userId)
        }
        return data(answer(action, week(date)))
    }

    /** A copy of the action with the achievements of the week from weekStart and its all-time figures. */
    private fun answer(action: JsonObject, weekStart: LocalDate): JsonObject {
        val copy = action.deepCopy()
        val a = copy.attrs()
        val mine = store.records(achievements).map { it.attrs() }.filter { it.str("action-id") == action.str("id") && dayOf(it) != null }
        val days = mine.filter { !dayOf(it)!!.isBefore(weekStart) && dayOf(it)!!.isBefore(weekStart.plusDays(7)) }.sortedBy { dayOf(it) }
        a.add("daily-achievements", JsonArray().apply { add(JsonObject().apply {
            addProperty("start-of-week", weekStart.toString())
            add("achievements", JsonArray().apply { days.forEach { add(it) } })
        }) })
        allTime(a, mine)
        return copy
    }

    /**
     * All-time figures from the stored achievements, over the weeks from the start date to the stop
     * date (or this week): progress is the achieved days up to each week's goal, extras those above
     * it, completion the progress in percent of every week's goal; able actions add their yes/no
     * shares, scale actions each answer's share of the possible days, value actions the total.
     * With nothing stored the service has no figures.
     */
    private fun allTime(a: JsonObject, mine: List<JsonObject>) {
        a.keySet().filter { it.startsWith("all-time-") }.forEach { a.remove(it) }
        if (mine.isEmpty()) return
        val goal = a.get("num-days-per-week")?.text()?.toIntOrNull() ?: 1
        val start = week(a.str("start-date") ?: a.str("created-at"))
        val end = week(listOfNotNull(a.str("stop-date")?.take(10), LocalDate.now().toString()).minOf { it })
        val possible = (ChronoUnit.WEEKS.between(start, end).toInt() + 1).coerceAtLeast(1) * goal
        val achieved = mine.filter { it.get("achieved")?.text() != "false" }.groupBy { week(it.str("date")) }.values.map { it.size }
        val progress = achieved.sumOf { minOf(it, goal) }
        fun pct(n: Int, of: Int) = if (of > 0) n * 100 / of else 0
        a.addProperty("all-time-progress", progress)
        a.addProperty("all-time-possible-progress", possible)
        a.addProperty("all-time-extras", achieved.sumOf { maxOf(it - goal, 0) })
        a.addProperty("all-time-completion", pct(progress, possible))
        when (a.str("type")) {
            "able" -> {
                val yes = mine.count { it.get("able-to-complete")?.text() == "true" }
                val no = mine.count { it.get("able-to-complete")?.text() == "false" }
                a.addProperty("all-time-able-yes-pct", pct(yes, yes + no)); a.addProperty("all-time-able-no-pct", pct(no, yes + no))
            }
            "scale" -> {
                val total = maxOf(possible, mine.size)
                listOf("strongly-agree", "agree", "neutral", "disagree", "strongly-disagree").forEach { answer ->
                    a.addProperty("all-time-scale-$answer-pct", pct(mine.count { it.str("scale-value") == answer }, total)) }
                a.addProperty("all-time-scale-unanswered-pct", pct(total - mine.count { it.str("scale-value") != null }, total))
            }
            "value" -> a.addProperty("all-time-value-total", mine.sumOf { it.get("value")?.text()?.toDoubleOrNull() ?: 0.0 })
        }
    }

    /**
     * Reminder days and times as the service lists them from the schedulers: each day once (Sunday 1
     * … Saturday 7) and each start time once, in the individual's zone (the stand-in's host zone).
     */
    private fun reminders(a: JsonObject) {
        val schedulers = a.arr("reminder-schedulers")?.mapNotNull { it as? JsonObject } ?: return
        val codes = listOf("SU", "MO", "TU", "WE", "TH", "FR", "SA")
        val names = listOf("sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday")
        val days = schedulers.flatMap { s -> s.arr("byday")?.mapNotNull { codes.indexOf(it.text()).takeIf { i -> i >= 0 } }.orEmpty() }.distinct().sorted()
        val times = schedulers.mapNotNull { s -> s.str("start-at")?.let { runCatching {
            LocalDateTime.parse(serviceTime(it), serviceTimeFormat)
                .atOffset(ZoneOffset.UTC).atZoneSameInstant(ZoneId.systemDefault()).toLocalTime() }.getOrNull() } }.distinct().sorted()
        a.add("reminder-days", JsonArray().apply { days.forEach { i -> add(JsonObject().apply { addProperty("day", names[i]); addProperty("value", i + 1) }) } })
        a.add("reminder-times", JsonArray().apply { times.forEach { t -> add(JsonObject().apply {
            addProperty("value", t.toString().take(5)); addProperty("time", "${t.toString().take(5)}:${"%02d".format(t.second)}") }) } })
    }

    /** A challenge's leaderboard: every participant of that challenge, most points first, paged. */
    private fun participants(r: Request): JsonElement {
        val all = store.records("caredb/challenge-participants").map { it.attrs() }.filter { it.str("challenge-id") == r.id }
            .sortedByDescending { it.get("points")?.text()?.toDoubleOrNull() ?: 0.0 }
        val (page, meta) = store.page(all, r.query)
        return list(page, meta)
    }

    /** get-credentials makes the caller a participant of the video channel, once, as the service does. */
    fun joinVideo(channel: JsonObject, individualId: String?, userId: String?) {
        val participants = channel.attrs().arr("participants") ?: JsonArray().also { channel.attrs().add("participants", it) }
        if (individualId == null || participants.any { (it as? JsonObject)?.str("individual-id") == individualId }) return
        val person = store.find("caredb/individuals", individualId)?.attrs()
        val attributes = JsonObject().apply {
            addProperty("individual-id", individualId); addProperty("video-channel-id", channel.str("id"))
            addProperty("first-name", person?.str("first-name").orEmpty()); addProperty("last-name", person?.str("last-name").orEmpty())
            addProperty("account-type", "participant"); addProperty("audio-state", "unmuted"); addProperty("status", "connected"); addProperty("photo", "")
        }
        val record = store.create("courier/video-participants", "video-participants", attributes, userId)
        participants.add(attributes.deepCopy().apply { add("id", record.get("id")) })
    }
}
