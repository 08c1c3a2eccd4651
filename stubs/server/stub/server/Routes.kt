package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.Instant
import stub.server.StubServer.Reply
import stub.server.StubServer.Request

/**
 * Dispatch: the stand-in's own routes, identity, seeded routes, values derived from stored records,
 * action routes (`collection/id/verb/`) and, for everything else, the generic record store.
 */
class Routes(private val server: StubServer) {
    private val store get() = server.store
    private val accounts get() = server.accounts
    private val devices = Devices(server)
    private val health = Health(server)
    private val medications = Medications(server)
    private val feed = Feed(server)
    private val care = Care(server)

    private fun ok(json: JsonElement, status: Int = 200) = Reply(status, json)
    private fun data(json: JsonElement) = JsonObject().apply { add("data", json) }
    private fun list(items: List<JsonElement>, meta: JsonObject? = null) = JsonObject().apply {
        add("data", JsonArray().apply { items.forEach { add(it) } }); meta?.let { add("meta", it) }
    }
    private fun notFound(what: String): Nothing = throw ApiError(404, "InvalidReference", "no $what")

    /** The attributes a request carries: JSON:API data.attributes, or the body itself. */
    private fun bodyAttributes(body: JsonObject): JsonObject =
        body.obj("data")?.let { it.obj("attributes") ?: it } ?: body

    fun handle(r: Request): Reply {
        when (r.service) {
            "_uploads", "_files" -> return server.uploads.handle(r)
            "_stub" -> return stub(r)
            "_oauth" -> return devices.callback(r)
            "_cdn" -> return server.cdnFile(r.segments.drop(1))
        }
        identity(r)?.let { return ok(it) }
        server.seededRoute(r.method, r.segments)?.let { return ok(it) }
        devices.handle(r)?.let { return ok(it) }
        health.handle(r)?.let { return ok(it) }
        feed.handle(r)?.let { return ok(it) }
        care.handle(r)?.let { return ok(it) }
        derived(r)?.let { return ok(it) }
        if (r.action != null) return action(r)
        return crud(r)
    }

    /** Stand-in-only routes for runs: codes "mailed", the outbox, token expiry. */
    private fun stub(r: Request): Reply = when (r.collection) {
        "confirmation-codes" -> ok(JsonObject().apply {
            addProperty("code", server.confirmationCode(r.id ?: notFound("username")) ?: notFound("code for ${r.id}")) })
        "outbox" -> ok(list(accounts.outbox.map { server.gson.toJsonTree(it) }))
        "expire-tokens" -> { accounts.expireAccessTokens(); ok(JsonObject()) }
        else -> notFound("stand-in route ${r.collection}")
    }

    private fun identity(r: Request): JsonElement? {
        if (r.service != "identity" || r.method != "POST") return null
        val body = r.body
        return when {
            r.id == null && r.collection == "login" -> accounts.login(body)
            r.id == null && r.collection == "sign-up" -> accounts.signUp(body)
            r.id == null && r.collection == "confirm-sign-up" -> accounts.confirmSignUp(body)
            r.id == null && r.collection == "forgot-password" -> accounts.forgotPassword(body)
            r.id == null && r.collection == "confirm-forgot-password" -> accounts.confirmForgotPassword(body)
            r.id == null && r.collection == "resend-verify-email" -> accounts.resendVerifyEmail(body)
            r.id == null && r.collection == "refresh-token" -> accounts.refresh(body)
            r.id == null && r.collection == "logout" -> accounts.logout(r.session!!)
            r.collection == "users" && r.action == "change-password" -> accounts.changePassword(r.session!!, r.id!!, body)
            else -> null
        }
    }

    // ---- the generic record store ----

    private fun crud(r: Request): Reply {
        val userId = r.session?.userId
        return when {
            r.method == "GET" && r.id == null -> {
                val (items, meta) = store.query(r.key, r.query)
                ok(list(items.map { medications.shown(r, include(r, it)) }, meta))
            }
            r.method == "GET" -> ok(data(medications.shown(r, include(r, store.find(r.key, r.id!!) ?: notFound("${r.collection} ${r.id}")))))
            r.method == "POST" && r.id == null -> {
                val attributes = bodyAttributes(r.body).deepCopy()
                val record = store.create(r.key, r.body.obj("data")?.str("type"), attributes, userId)
                if (r.collection.endsWith("attachments")) {
                    val slot = server.uploads.open(r.key, record.str("id")!!)
                    record.mergeFrom(slot)
                    attributes.add("upload-info", slot)
                }
                expandMealItems(r, record, null)
                created(r, record)?.let { ok(it, 201) } ?: ok(data(record), 201)
            }
            r.method == "PATCH" && r.id != null -> {
                val record = store.find(r.key, r.id!!) ?: notFound("${r.collection} ${r.id}")
                val before = record.deepCopy()
                if (r.key == Medications.STATEMENTS) medications.patch(record, r.body, userId) else store.patch(record, r.body)
                expandMealItems(r, record, before)
                if (r.key == "integrator/nutrition-logs") completeLog(r, record)
                ok(data(record))
            }
            r.method == "DELETE" && r.id != null -> {
                // A fixed path id names the record by its "<record>-id" query value: its id, or its
                // attribute of that name (devices are deleted by their device-id).
                val named = r.param("${singular(r.collection)}-id")?.let { n ->
                    store.records(r.key).firstOrNull { it.attrs().str("${singular(r.collection)}-id") == n }?.str("id") ?: n }
                val id = r.id!!.takeIf { store.find(r.key, it) != null } ?: named ?: r.id!!
                if (!store.delete(r.key, id)) notFound("${r.collection} $id")
                if (r.collection.endsWith("attachments")) server.uploads.detach(r.service, id)
                if (r.key == Medications.STATEMENTS) medications.deleted(id)
                ok(JsonObject())
            }
            else -> throw ApiError(405, "MethodNotAllowed", "${r.method} ${r.segments.joinToString("/")}")
        }
    }

    /** `include-X=true` lists the record's children ("<record>-X" linked by "<record>-id") under X. */
    private fun include(r: Request, record: JsonObject): JsonObject {
        val parent = singular(r.collection)
        r.query.filter { (k, v) -> k.startsWith("include-") && v.firstOrNull() == "true" }.keys.forEach { k ->
            val name = k.removePrefix("include-")
            val children = store.records("${r.service}/$parent-$name")
            if (children.isEmpty()) return@forEach
            val linked = children.filter { it.attrs().str("$parent-id") == record.str("id") }
            record.attrs().add(name, JsonArray().apply { ordered(linked).forEach { add(it) } })
        }
        return record
    }

    /** Records the service answers with more than the stored record. */
    private fun created(r: Request, record: JsonObject): JsonElement? {
        val a = record.attrs()
        return when (r.key) {
            "integrator/nutrition-searches", "integrator/nutrition-item-lookups" -> {
                val input = a.str("input") ?: a.str("item-id") ?: a.str("upc") ?: ""
                val catalogue = store.records("integrator/nutrition-items").map { item ->
                    item.attrs().deepCopy().apply { addProperty("item-id", item.str("id")) }
                }
                val query = JsonObject()
                query.addProperty("input", input)
                query.addProperty("state", "completed")
                if (r.collection == "nutrition-searches") {
                    query.addProperty("type", "search")
                    val hits = catalogue.filter { item ->
                        item.entrySet().any { it.value.text()?.contains(input, ignoreCase = true) == true }
                    }.map { item -> item.deepCopy().apply {
                        add("id", item.get("item-id"))
                        item.arr("measures")?.firstOrNull()?.asJsonObject?.let { m ->
                            add("serving-qty", m.get("serving-qty")); add("serving-unit", m.get("serving-unit")) }
                    } }
                    query.add("result", JsonObject().apply { add("entries", JsonArray().apply { hits.forEach { add(it) } }) })
                } else {
                    query.addProperty("type", if (a.has("upc")) "upc" else "item")
                    query.add("result", catalogue.firstOrNull { it.str("item-id") == input || it.str("upc") == input }?.apply {
                        favoriteOf(r, str("item-id"))?.let { addProperty("favorite-item-id", it) } })
                }
                store.put("integrator/nutrition-queries", JsonObject().apply {
                    add("id", record.get("id")); addProperty("type", "nutrition-queries"); add("attributes", query) })
                data(store.find("integrator/nutrition-queries", record.str("id")!!)!!)
            }
            "courier/messaging-messages", "courier/multicasts" -> {
                // The service stamps who posted and when, in its "yyyy-MM-dd HH:mm:ss" UTC form.
                val user = r.session?.let { store.find("identity/users", it.userId)?.attrs() }
                val stamp = serviceTime(Instant.parse(a.str("created-at")).toString())
                if (r.collection == "messaging-messages") {
                    a.addProperty("posted-time", stamp); a.addProperty("user-id", r.session?.userId)
                    a.addProperty("user-name", listOfNotNull(user?.str("first-name"), user?.str("last-name")).joinToString(" "))
                    a.addProperty("ack", false)
                } else {
                    a.addProperty("created-at", stamp)
                    a.addProperty("first-name", user?.str("first-name")); a.addProperty("last-name", user?.str("last-name"))
                    a.str("individual-group-id")?.let { id -> store.find("caredb/individual-groups", id)?.attrs()?.let { a.add("individual-group", it) } }
                }
                null
            }
            "caredb/actions" -> {
                // The service answers a new action whole: its categories by id, no reminders yet, and the
                // current week (weeks start on Sunday) with nothing achieved yet.
                a.add("categories", JsonArray().apply { a.arr("category-ids")?.forEach { id ->
                    store.find("caredb/action-categories", id.text() ?: "")?.let { c -> add(c.attrs().deepCopy().apply { add("id", c.get("id")) }) } } })
                listOf("reminder-days", "reminder-times").forEach { if (a.arr(it) == null) a.add(it, JsonArray()) }
                if (a.arr("daily-achievements") == null) a.add("daily-achievements", JsonArray().apply { add(JsonObject().apply {
                    addProperty("start-of-week", sundayOf(LocalDate.now()).toString()); add("achievements", JsonArray()) }) })
                null
            }
            "caredb/journal-entries" -> {
                // The service answers an entry with its group's name and its attachments (none yet).
                a.addProperty("group-name", a.str("group-id")?.let { store.find("caredb/journal-groups", it)?.attrs()?.str("name") }.orEmpty())
                if (!a.has("attachments")) a.add("attachments", JsonArray())
                null
            }
            "integrator/nutrition-logs" -> { completeLog(r, record); null }
            Medications.STATEMENTS -> { medications.created(record, r.session?.userId); null }
            "identity/archive-requests" -> {
                // The service starts the deletion survey (its seeded interview profile) and names it in the answer.
                val profile = store.records("overlord/interview-profiles").firstOrNull { it.attrs().str("name") == "account-deletion" }
                profile?.let { a.addProperty("interview-id", startInterview(it.str("id")!!, a.str("individual-id"), r.session?.userId).str("id")) }
                a.addProperty("request-state", "survey-started")
                null
            }
            "integrator/nutrition-favorite-items" -> { a.str("item-id")?.let { nutritionItem(it) }?.let { a.add("item", it) }; null }
            "integrator/nutrition-user-items" -> { a.addProperty("item-id", record.str("id")); null }
            "integrator/device-bledata" -> JsonObject().apply {
                add("series", JsonArray().apply { health.chartOf(a.str("characteristic-id"))?.let { add(it) } }) }
            else -> null
        }
    }

    /**
     * Meals and meal plans: each meal item the app sends as `item-id`, `serving-qty`, `serving-unit`
     * gets its `item` and its `nutrients` for that serving, as the service fills them from its food
     * data: from the food (the measure of that unit; see nutritionItem), else from the
     * record before a patch, else from the user's last log of that item. Each occasion of a plan sent
     * as `occasion-name` gets its `occasion` (name and display name of the seeded log occasion).
     */
    private fun expandMealItems(r: Request, record: JsonObject, before: JsonObject?) {
        if (r.key != "integrator/nutrition-meals" && r.key != "integrator/nutrition-meal-plans") return
        fun groups(rec: JsonObject?): List<JsonObject> = rec?.attrs()?.let { a ->
            if (r.key == "integrator/nutrition-meals") listOf(a) else a.arr("occasion-items")?.mapNotNull { it as? JsonObject }.orEmpty()
        }.orEmpty()
        val known = groups(before).flatMap { g -> g.arr("meal-items")?.mapNotNull { it as? JsonObject }.orEmpty() }
        val occasions = store.records("integrator/nutrition-log-occasions").map { it.attrs() }
        groups(record).forEach { group ->
            group.str("occasion-name")?.takeIf { group.obj("occasion") == null }?.let { name ->
                group.add("occasion", JsonObject().apply {
                    addProperty("name", name)
                    addProperty("display-name", occasions.firstOrNull { it.str("name") == name }?.str("display-name") ?: name)
                })
            }
            val items = group.arr("meal-items") ?: return@forEach
            group.add("meal-items", JsonArray().apply {
                items.forEach { add(if (it is JsonObject && !it.has("item")) mealItem(it, known) else it) }
            })
        }
    }

    private fun mealItem(sent: JsonObject, known: List<JsonObject>): JsonObject {
        val id = sent.str("item-id") ?: ""
        val qty = sent.get("serving-qty")?.text()?.toDoubleOrNull() ?: 1.0
        val unit = sent.str("serving-unit") ?: ""
        fun JsonObject.qty() = get("serving-qty")?.text()?.toDoubleOrNull()?.takeIf { it > 0 } ?: 1.0
        val catalogue = nutritionItem(id)
        val measures = catalogue?.arr("measures")?.mapNotNull { it as? JsonObject }.orEmpty()
        val measure = measures.firstOrNull { it.str("serving-unit") == unit } ?: measures.firstOrNull()
        val source = measure ?: known.firstOrNull { it.obj("item")?.str("id") == id }
            ?: store.records("integrator/nutrition-logs").map { it.attrs() }.lastOrNull { it.obj("item")?.str("id") == id }
        val nutrients = JsonObject()
        source?.obj("nutrients")?.entrySet()?.forEach { (k, v) ->
            v.text()?.toDoubleOrNull()?.let { nutrients.addProperty(k, it * qty / source.qty()) } }
        val item = (catalogue?.deepCopy() ?: source?.obj("item")?.deepCopy() ?: JsonObject()).apply { addProperty("id", id) }
        return JsonObject().apply {
            add("item", item); add("nutrients", nutrients); addProperty("serving-qty", qty); addProperty("serving-unit", unit)
        }
    }

    // ---- values derived from stored records ----

    private fun derived(r: Request): JsonElement? {
        if (r.method != "GET" || r.id != null) return null
        val individual = r.param("individual-id")
        fun mine(rec: JsonObject) = rec.attrs().str("individual-id").let { it == null || it == individual }
        val unackedNotifications = store.records("courier/user-notifications")
            .filter { mine(it) && it.attrs().get("acknowledged")?.text() != "true" }
        return when (r.key) {
            "courier/communication-summaries" -> {
                val unread = store.records("courier/messaging-messages").filter { m ->
                    val a = m.attrs()
                    a.get("ack")?.text() != "true" && a.str("individual-id") != individual &&
                        (r.session == null || a.str("user-id") != r.session.userId)
                }
                val bySender = unread.groupBy { it.attrs().str("individual-id") ?: it.attrs().str("user-id") ?: "" }
                val accountIndividuals = store.records("caredb/individuals").mapNotNull { it.str("id") }.toSet()
                JsonObject().apply { add("summary", JsonObject().apply {
                    add("message-senders", JsonArray().apply { bySender.forEach { (who, msgs) -> add(JsonObject().apply {
                        addProperty("individual-id", who); addProperty("count", msgs.size) }) } })
                    addProperty("messages", unread.size)
                    addProperty("notifications", unackedNotifications.size)
                    addProperty("provider-messages", unread.count { it.attrs().str("individual-id") !in accountIndividuals })
                }) }
            }
            "courier/badge-counts" -> list(unackedNotifications
                .groupBy { it.attrs().obj("data")?.let { d -> d.obj("fcm")?.str("category") ?: d.str("category") } ?: it.attrs().str("type") ?: "" }
                .map { (type, items) -> JsonObject().apply {
                    addProperty("id", type); addProperty("type", "badge-counts")
                    add("attributes", JsonObject().apply { addProperty("count", items.size); addProperty("type", type) })
                } })
            "courier/communication-messages" -> inbox(r)
            // A channel's messages come newest first, so the first page is the latest one.
            "courier/messaging-messages" -> if (r.query.containsKey("sort")) null else
                store.query(r.key, r.query + ("sort" to listOf("-posted-time"))).let { (items, meta) -> list(items, meta) }
            // The notifications inbox comes newest first: Mark all read acknowledges the first and every earlier one.
            "courier/user-notifications" -> if (r.query.containsKey("sort")) null else
                store.query(r.key, r.query + ("sort" to listOf("-created-at"))).let { (items, meta) -> list(items, meta) }
            // Journal entries come newest first unless a sort is asked for.
            "caredb/journal-entries" -> if (r.query.containsKey("sort")) null else
                store.query(r.key, r.query + ("sort" to listOf("-time"))).let { (items, meta) -> list(items, meta) }
            "integrator/nutrition-logged-items" -> {
                val hidden = store.records(r.key).filter { it.attrs().get("hidden")?.text() == "true" && mine(it) }.mapNotNull { it.str("id") }.toSet()
                val items = store.records("integrator/nutrition-logs")
                    .filter { mine(it) && (r.param("occasion-name") == null || it.attrs().obj("occasion")?.str("name") == r.param("occasion-name")) }
                    .sortedByDescending { it.attrs().str("created-at") ?: "" }
                    .mapNotNull { it.attrs().obj("item") }.distinctBy { it.str("id") }.filter { it.str("id") !in hidden }
                list(items.map { item -> JsonObject().apply {
                    add("id", item.get("id")); addProperty("type", "nutrition-logged-items"); add("attributes", item.deepCopy()) } })
            }
            "integrator/nutrition-log-summaries" -> {
                val date = r.param("entry-date")
                val logs = store.records("integrator/nutrition-logs").filter { mine(it) && (date == null || it.attrs().str("entry-date") == date) }
                val sums = LinkedHashMap<String, Double>()
                logs.forEach { log -> log.attrs().obj("nutrients")?.entrySet()?.forEach { (k, v) ->
                    v.text()?.toDoubleOrNull()?.let { sums[k] = (sums[k] ?: 0.0) + it } } }
                val summary = JsonObject()
                summary.addProperty("entry-date", date.orEmpty())
                summary.addProperty("individual-id", individual.orEmpty())
                sums.forEach { (k, v) -> summary.addProperty("nutrient-$k", Math.round(v).toInt()) }
                val calories = sums["calories"] ?: 0.0
                listOf("protein" to 4.0, "total-carbohydrate" to 4.0, "total-fat" to 9.0).forEach { (k, kcal) ->
                    val pct = if (calories > 0) Math.round((sums[k] ?: 0.0) * kcal * 100 / calories).toInt() else 0
                    summary.addProperty("nutrient-$k-pct", pct)
                }
                list(if (logs.isEmpty()) emptyList() else listOf(JsonObject().apply {
                    addProperty("id", "$individual-$date"); addProperty("type", "nutrition-log-summaries"); add("attributes", summary) }))
            }
            else -> null
        }
    }

    /**
     * The message inbox: each messaging channel with its last message and the caller's unread
     * count, and the latest broadcast of each individual group; `filter[archived]` picks archived
     * or active channels (broadcasts are never archived), `filter[text]` matches names and texts.
     */
    private fun inbox(r: Request): JsonElement {
        val archived = r.param("filter[archived]")
        val text = r.param("filter[text]")?.lowercase()
        val messages = store.records("courier/messaging-messages").sortedBy { it.attrs().str("posted-time") ?: "" }
        // Only the channels the caller subscribes to (by individual or user id).
        val caller = listOfNotNull(r.param("individual-id"), r.session?.userId, r.session?.let { accounts.individualOf(it.userId) })
        val channels = store.records("courier/messaging-channels")
            .filter { archived == null || (it.attrs().get("archived")?.text() ?: "false") == archived }
            .filter { ch -> ch.attrs().arr("subscribers")?.any { (it as? JsonObject)?.str("id") in caller } == true }
            .map { channel ->
                val own = messages.filter { it.attrs().str("channel-id") == channel.str("id") }
                val unread = own.count { it.attrs().get("ack")?.text() != "true" && it.attrs().str("user-id") != r.session?.userId }
                channel.deepCopy().apply { attrs().apply {
                    addProperty("caller-has-new-message", unread > 0); addProperty("caller-new-message-count", unread)
                    own.lastOrNull()?.let { last -> add("last-message", JsonObject().apply {
                        addProperty("id", last.str("id")); add("message", last.attrs().get("message")); add("posted-time", last.attrs().get("posted-time")) }) }
                } }
            }
        val broadcasts = if (archived == "true") emptyList() else store.records("courier/multicasts")
            .groupBy { it.attrs().str("individual-group-id") }.values.map { group -> group.maxByOrNull { it.attrs().str("created-at") ?: "" }!! }
        fun latest(rec: JsonObject) = rec.attrs().obj("last-message")?.str("posted-time") ?: rec.attrs().str("created-at") ?: ""
        fun JsonObject.words() = listOfNotNull(str("name"), obj("last-message")?.str("message"), obj("individual-group")?.str("name"),
            obj("data")?.obj("fcm")?.str("title"), obj("data")?.obj("fcm")?.str("body"))
        return list((channels + broadcasts)
            .filter { rec -> text == null || rec.attrs().words().any { it.lowercase().contains(text) } }
            .sortedByDescending { latest(it) })
    }

    // ---- action routes: collection/id/verb/ ----

    private fun action(r: Request): Reply {
        val verb = r.action!!
        val id = r.id!!
        val record = store.find(r.key, id)
        fun need() = record ?: notFound("${r.collection} $id")
        val body = bodyAttributes(r.body)
        val stamp = now()
        return when {
            verb == "get-upload-url" -> { need(); ok(JsonObject().apply { add("upload-info", server.uploads.open(r.key, id)) }) }
            verb == "process-upload" -> ok(data(server.uploads.process(r.key, need(), body)))
            verb == "remove-photo" -> {
                val owner = need().attrs().str("individual-id")?.let { store.findInService(r.service, it)?.second }
                listOfNotNull(need(), owner).forEach { it.attrs().apply { addProperty("photo", ""); remove("photo-link") } }
                ok(data(need()))
            }
            verb == "get-download-url" -> ok(JsonObject().apply {
                addProperty("url", server.uploads.uploaded(r.key, need().str("id")!!)?.let { server.uploads.url(it) } ?: notFound("file")) })
            verb == "get-content" -> {
                val slot = server.uploads.uploaded(r.key, need().str("id")!!)
                if (slot != null) Reply(200, slot.bytes!!, slot.contentType)
                else Reply(200, (need().attrs().str("content") ?: notFound("content")).toByteArray(), "text/html")
            }
            verb == "ack" -> {
                val target = need()
                val targets = mutableListOf(target)
                if (body.get("ack-previous")?.text() == "true") targets += store.records(r.key).filter {
                    it.attrs().str("individual-id") == target.attrs().str("individual-id") &&
                        (it.attrs().str("created-at") ?: "") <= (target.attrs().str("created-at") ?: "")
                }
                targets.forEach { it.attrs().apply { addProperty("ack", true); addProperty("acknowledged", true); addProperty("acknowledged-at", stamp) } }
                ok(data(target))
            }
            verb == "hide" && r.key == "integrator/nutrition-logged-items" -> {
                val marker = record ?: store.put(r.key, JsonObject().apply { addProperty("id", id); addProperty("type", "nutrition-logged-items") })
                marker.attrs().apply { addProperty("hidden", true); body.get("individual-id")?.let { add("individual-id", it) } }
                ok(data(marker))
            }
            verb == "hide" -> { need().attrs().addProperty("hidden", true); ok(data(need())) }
            verb == "dismiss" -> { need().attrs().addProperty("state", "dismissed"); ok(data(need())) }
            verb == "respond" -> { need().attrs().apply { add("response", body); addProperty("responded-at", stamp) }; ok(data(need())) }
            verb.startsWith("stop-") -> { need().attrs().addProperty("stop-date", body.str("date") ?: LocalDate.now().toString()); ok(data(need())) }
            verb == "snooze-reminder" -> {
                val minutes = body.get("delay-mins")?.text()?.toLongOrNull() ?: throw ApiError(400, "InvalidParameter", "delay-mins")
                need().attrs().addProperty("snoozed-until", Instant.now().plusSeconds(minutes * 60).toString())
                ok(data(need()))
            }
            verb != "set-daily-achievement" && Regex("(un)?pin-.*|set-.*|configure-.*").matches(verb) -> ok(data(preference(r, verb, body)))
            verb == "taken" -> { need(); ok(data(child(r, "medication-taken-medications", record, body))) }
            verb == "log" -> { child(r, "debugger-logs", record, body); ok(JsonObject()) }
            verb.endsWith("-reading") || verb == "get-readings" -> readings(r, verb, body)
            verb == "log-meal" || verb == "log-plan" -> ok(list(logFood(r, need(), body)))
            verb == "start" -> {
                val link = store.find(r.key, id) ?: store.put(r.key, JsonObject().apply { addProperty("id", id) })
                link.attrs().mergeFrom(body).apply { addProperty("state", "connected"); addProperty("connected-at", stamp) }
                ok(JsonObject().apply { add("oauth-url", body.get("final-url")) })
            }
            verb == "answer" || verb == "get-previous" -> ok(data(interviewStep(need(), verb, body, r.session?.userId)))
            verb == "retake" || verb == "start-quick-add-interview" -> {
                val profileId = if (verb == "retake") id else body.str("id") ?: notFound("interview profile")
                val individual = body.str("individual-id") ?: if (verb == "retake") r.session?.let { accounts.individualOf(it.userId) } else id
                ok(data(startInterview(profileId, individual, r.session?.userId)))
            }
            verb == "get-profile" -> {
                val who = r.param("profile-individual-id") ?: notFound("profile-individual-id")
                ok(data(store.find("caredb/profiles", who)
                    ?: store.records("caredb/profiles").firstOrNull { it.attrs().str("individual-id") == who } ?: notFound("profile $who")))
            }
            verb == "get-credentials" -> {
                // A video access token: JWT-shaped, its grants name the identity (the individual) and the room.
                val room = need().attrs().str("room") ?: id
                val identity = r.param("individual-id") ?: r.session?.let { accounts.individualOf(it.userId) }
                care.joinVideo(need(), identity, r.session?.userId)
                val grants = JsonObject().apply { addProperty("identity", identity)
                    add("video", JsonObject().apply { addProperty("room", room) }) }
                val token = accounts.jwt(JsonObject().apply { addProperty("jti", newId()); addProperty("sub", "video")
                    addProperty("exp", Instant.now().plusSeconds(3600).epochSecond); add("grants", grants) })
                ok(JsonObject().apply { addProperty("access-token", token); addProperty("room", room) })
            }
            verb == "weekly-summary" -> ok(medications.weeklySummary(id, r.param("week-of") ?: LocalDate.now().toString()))
            r.method == "GET" -> subList(r)
            else -> { need().attrs().mergeFrom(body); ok(data(need())) }
        }
    }

    /** A record the action makes, linked to its parent by "<parent>-id" and the parent's own links. */
    private fun child(r: Request, collection: String, parent: JsonObject?, body: JsonObject): JsonObject {
        val attributes = body.deepCopy()
        parent?.attrs()?.entrySet()?.filter { it.key.endsWith("-id") && it.key != "created-by" && !attributes.has(it.key) }
            ?.forEach { attributes.add(it.key, it.value) }
        attributes.addProperty("${singular(r.collection)}-id", r.id)
        return store.create("${r.service}/$collection", collection, attributes, r.session?.userId)
    }

    /** GET collection/id/get-X: the records of "<parent>-X" (or "X") that belong to this parent, unwrapped. */
    private fun subList(r: Request): Reply {
        val parent = singular(r.collection)
        val name = r.action!!.removePrefix("get-")
        val key = listOf("${r.service}/$parent-$name", "${r.service}/$name").firstOrNull { store.records(it).isNotEmpty() }
            ?: return ok(list(emptyList(), store.page(emptyList<JsonObject>(), r.query).second))
        val (items, meta) = store.query(key, r.query)
        val mine = items.filter { it.attrs().str("$parent-id").let { link -> link == null || link == r.id } }
        return ok(list(mine.map { it.attrs() }, meta))
    }

    /** Preference verbs on preferences/{id} (or individuals/{id}): pin-X, unpin-X, set-X, configure-X. */
    private fun preference(r: Request, verb: String, body: JsonObject): JsonObject {
        val key = if (r.collection == "individuals") "${r.service}/preferences" else r.key
        // individuals/{id} names the individual: its entry lives in the signed-in user's preferences.
        val prefs = (if (r.collection == "individuals") r.session?.let { store.find(key, it.userId) } else null)
            ?: store.find(key, r.id!!) ?: notFound("preferences ${r.id}")
        val who = body.str("individual-id") ?: r.id!!
        val entries = prefs.attrs().arr("individual-preferences")
        val entry = entries?.map { it.asJsonObject }?.firstOrNull { it.str("id") == who }
            // The template binds the user's own entry to the user's id: it is the entry of the user's individual.
            ?: entries?.map { it.asJsonObject }?.firstOrNull { it.str("id") == prefs.str("id") && accounts.individualOf(it.str("id")!!) == who }
                ?.also { it.addProperty("id", who) }
            // A new individual's entry starts as the service answers one: every list of the first entry, empty.
            ?: if (entries != null) JsonObject().also { it.addProperty("id", who)
                entries.firstOrNull()?.asJsonObject?.entrySet()?.filter { e -> e.value.isJsonArray }?.forEach { e -> it.add(e.key, JsonArray()) }
                entries.add(it) } else prefs.attrs()
        fun listNamed(name: String) = entry.arr(name) ?: JsonArray().also { entry.add(name, it) }
        val noun = verb.substringAfter('-')
        when {
            verb.startsWith("pin-") || verb.startsWith("unpin-") -> {
                val value = body.get("chart-type") ?: body.get("name") ?: throw ApiError(400, "InvalidParameter", "chart-type or name")
                val pinned = listNamed("pinned-${noun}s")
                val others = entry.arr("other-${noun}s")
                pinned.remove(value); others?.remove(value)
                if (verb.startsWith("pin-")) pinned.add(value) else others?.add(value)
            }
            entry.arr("${noun}s") != null -> {
                val list = listNamed("${noun}s")
                val match = body.entrySet().firstOrNull { it.key != "individual-id" && it.key != noun.substringAfterLast('-') }
                list.removeAll { item -> match != null && item.isJsonObject && item.asJsonObject.get(match.key) == match.value }
                list.add(body.deepCopy().apply { remove("individual-id") })
            }
            else -> entry.mergeFrom(body.deepCopy().apply { remove("individual-id") })
        }
        return prefs
    }

    private fun readings(r: Request, verb: String, body: JsonObject): Reply {
        val all = store.records("${r.service}/chart-readings")
        val individual = body.str("individual-id") ?: r.param("individual-id")
        fun ofChart(it: JsonObject) = it.attrs().str("chart-id") == r.id &&
            (individual == null || it.attrs().str("individual-id").let { who -> who == null || who == individual })
        return when (verb) {
            "add-reading" -> ok(data(child(r, "chart-readings", null, body).also { health.label(r.id!!, it.attrs()) }))
            "edit-reading" -> {
                val time = body.str("previous-time") ?: body.str("previous-begin-time") ?: body.str("time")
                val reading = all.firstOrNull { ofChart(it) && (it.attrs().str("time") == time || it.attrs().str("begin-time") == time) }
                    ?: notFound("reading at $time")
                reading.attrs().mergeFrom(body.deepCopy().apply { keySet().filter { it.startsWith("previous-") }.forEach { remove(it) } })
                health.label(r.id!!, reading.attrs())
                ok(data(reading))
            }
            "delete-reading" -> {
                val gone = all.removeIf { ofChart(it) && listOf("time", "begin-time", "end-time").any { f ->
                    body.str(f) != null && it.attrs().str(f) == body.str(f) } }
                if (!gone) notFound("reading")
                ok(JsonObject())
            }
            // get-readings: Health answers it, by period.
            else -> notFound("chart verb $verb")
        }
    }

    /** A food of the seeded catalogue (`integrator/nutrition-items`) or a custom food, as the app reads an item. */
    private fun nutritionItem(id: String): JsonObject? {
        store.find("integrator/nutrition-items", id)?.let { return it.attrs().deepCopy().apply { addProperty("id", id) } }
        val custom = store.find("integrator/nutrition-user-items", id)?.attrs() ?: return null
        val nutrients = JsonObject()
        custom.entrySet().filter { it.key.startsWith("nutrient-") }.forEach { (k, v) -> nutrients.add(k.removePrefix("nutrient-"), v) }
        val measure = JsonObject().apply {
            add("nutrients", nutrients)
            add("serving-qty", custom.get("serving-qty")); add("serving-unit", custom.get("serving-unit"))
            custom.get("serving-weight")?.let { add("serving-weight", it) }
        }
        return JsonObject().apply {
            addProperty("id", id); add("name", custom.get("name")); addProperty("brand", "")
            add("measures", JsonArray().apply { add(measure) })
        }
    }

    /** The id of the caller's favourite record for a food, if any. */
    private fun favoriteOf(r: Request, itemId: String?): String? {
        val individual = r.session?.let { accounts.individualOf(it.userId) }
        return store.records("integrator/nutrition-favorite-items").firstOrNull {
            it.attrs().str("item-id") == itemId && (individual == null || it.attrs().str("individual-id") == individual)
        }?.str("id")
    }

    /**
     * A nutrition log as the service answers it: the food it names, its occasion with display name,
     * the caller's favourite, and the nutrients of the logged serving (the measure of that unit,
     * scaled by quantity).
     */
    private fun completeLog(r: Request, record: JsonObject) {
        val a = record.attrs()
        val item = (a.str("item-id") ?: a.obj("item")?.str("id"))?.let { nutritionItem(it) } ?: a.obj("item") ?: return
        a.add("item", item)
        a.str("item-id") ?: a.addProperty("item-id", item.str("id"))
        val occasionName = a.str("occasion-name") ?: a.obj("occasion")?.str("name")
        val occasion = store.records("integrator/nutrition-log-occasions").firstOrNull { it.attrs().str("name") == occasionName }
        a.add("occasion", occasion?.attrs()?.deepCopy() ?: JsonObject().apply { addProperty("name", occasionName ?: "") })
        favoriteOf(r, item.str("id"))?.let { a.addProperty("favorite-item-id", it) } ?: a.remove("favorite-item-id")
        val measures = item.arr("measures")?.map { it.asJsonObject }.orEmpty()
        val measure = measures.firstOrNull { it.str("serving-unit") == a.str("serving-unit") } ?: measures.firstOrNull() ?: return
        val factor = (a.get("serving-qty")?.text()?.toDoubleOrNull() ?: 1.0) /
            (measure.get("serving-qty")?.text()?.toDoubleOrNull()?.takeIf { it > 0 } ?: 1.0)
        a.add("nutrients", JsonObject().apply {
            measure.obj("nutrients")?.entrySet()?.forEach { (k, v) -> v.text()?.toDoubleOrNull()?.let { addProperty(k, it * factor) } }
        })
    }

    /** log-meal / log-plan: one nutrition log per item of the meal (or of the plan's asked occasions). */
    private fun logFood(r: Request, source: JsonObject, body: JsonObject): List<JsonObject> {
        val a = source.attrs()
        val groups: List<Pair<JsonObject, JsonObject>> = if (r.action == "log-meal") {
            val occasion = JsonObject().apply { add("name", body.get("occasion-name")) }
            a.arr("meal-items")?.map { it.asJsonObject to occasion }.orEmpty()
        } else {
            val asked = body.arr("occasion-items")?.map { it.asJsonObject }.orEmpty()
            a.arr("occasion-items")?.map { it.asJsonObject }.orEmpty().flatMap { group ->
                val occasion = group.obj("occasion") ?: JsonObject()
                val request = asked.firstOrNull { it.str("occasion-name") == occasion.str("name") }
                if (asked.isNotEmpty() && request == null) emptyList()
                else group.arr("meal-items")?.map { item ->
                    item.asJsonObject.deepCopy().apply { request?.get("consumed-at")?.let { add("consumed-at", it) } } to occasion
                }.orEmpty()
            }
        }
        return groups.map { (item, occasion) ->
            val log = item.deepCopy()
            log.add("occasion", occasion)
            log.add("entry-date", body.get("entry-date"))
            if (!log.has("consumed-at")) body.get("consumed-at")?.let { log.add("consumed-at", it) }
            log.add("individual-id", a.get("individual-id"))
            store.create("integrator/nutrition-logs", "nutrition-logs", log, r.session?.userId)
        }
    }

    // ---- interviews ----

    /** Questions of an interview in their order ("position" when given, else as stored). */
    private fun ordered(questions: List<JsonObject>) =
        questions.withIndex().sortedBy { (i, q) -> q.attrs().get("position")?.text()?.toDoubleOrNull() ?: i.toDouble() }.map { it.value }

    private fun interviewStep(question: JsonObject, verb: String, body: JsonObject, userId: String?): JsonObject {
        val interviewId = question.attrs().str("interview-id") ?: notFound("interview of question")
        val questions = ordered(store.records("overlord/interview-questions").filter { it.attrs().str("interview-id") == interviewId })
        val index = questions.indexOfFirst { it.str("id") == question.str("id") }
        val interview = store.find("overlord/interviews", interviewId)
        if (verb == "answer") {
            val value = body.str("value") ?: throw ApiError(400, "InvalidParameter", "value")
            question.attrs().add("answer", JsonObject().apply {
                addProperty("at", now()); addProperty("by", userId.orEmpty())
                addProperty("value", value); addProperty("interpreted-value", value) })
        }
        val next = questions.getOrNull(if (verb == "answer") index + 1 else index - 1)
        interview?.attrs()?.apply {
            if (next != null) addProperty("active-question-id", next.str("id"))
            if (verb == "answer") addProperty("state", if (next == null) "stopped" else "running")
        }
        return next ?: JsonObject()
    }

    /** A new interview from a seeded interview profile: its attributes as "profile-*", its questions copied. */
    private fun startInterview(profileId: String, individualId: String?, userId: String?): JsonObject {
        val profile = store.find("overlord/interview-profiles", profileId) ?: notFound("interview profile $profileId")
        val attributes = JsonObject()
        profile.attrs().entrySet().filter { it.key != "questions" && it.key != "interview" }.forEach { (k, v) ->
            attributes.add(if (k.startsWith("profile-")) k else "profile-$k", v.deepCopy()) }
        attributes.addProperty("profile-id", profileId)
        profile.attrs().obj("interview")?.let { attributes.mergeFrom(it) }
        attributes.addProperty("individual-id", individualId)
        attributes.addProperty("state", "running")
        val interview = store.create("overlord/interviews", "interviews", attributes, userId)
        val questions = profile.attrs().arr("questions")?.mapIndexed { i, q ->
            val copy = q.asJsonObject.deepCopy().apply { addProperty("interview-id", interview.str("id")); addProperty("position", i) }
            store.create("overlord/interview-questions", "interview-questions", copy, userId)
        }.orEmpty()
        questions.firstOrNull()?.let { attributes.addProperty("active-question-id", it.str("id")) }
        attributes.add("questions", JsonArray().apply { questions.forEach { add(it) } })
        return interview
    }
}
