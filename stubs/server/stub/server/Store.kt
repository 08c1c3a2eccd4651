// Part of the backend stand-in (stubs/server, see its README): the record store, its queries and paging.
package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.time.Instant
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.UUID

/** Time stamps as the service writes them: ISO-8601 in UTC, to the second. */
internal fun now(): String = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()

/** An ISO instant in the service's "yyyy-MM-dd HH:mm:ss" UTC form. */
internal fun serviceTime(iso: String): String = iso.take(19).replace('T', ' ')

/** The service's date-time form, to read and write it. */
internal val serviceTimeFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

/** The Sunday that starts a date's week: the service's weeks run from Sunday to Saturday. */
internal fun sundayOf(day: LocalDate): LocalDate = day.minusDays((day.dayOfWeek.value % 7).toLong())

internal fun newId(): String = UUID.randomUUID().toString()

/** "medication-statements" -> "medication-statement", "categories" -> "category". */
internal fun singular(name: String): String = when {
    name.endsWith("ies") -> name.dropLast(3) + "y"
    name.endsWith("ses") -> name.dropLast(2)
    name.endsWith("s") -> name.dropLast(1)
    else -> name
}

internal fun JsonObject.obj(key: String): JsonObject? = get(key)?.takeIf { it.isJsonObject }?.asJsonObject
internal fun JsonObject.arr(key: String): JsonArray? = get(key)?.takeIf { it.isJsonArray }?.asJsonArray
internal fun JsonObject.str(key: String): String? =
    get(key)?.takeIf { it.isJsonPrimitive }?.asString
internal fun JsonObject.attrs(): JsonObject = obj("attributes") ?: JsonObject().also { add("attributes", it) }
internal fun JsonElement.text(): String? = if (isJsonPrimitive) asString else null

internal fun JsonObject.mergeFrom(other: JsonObject): JsonObject {
    for ((k, v) in other.entrySet()) add(k, v.deepCopy())
    return this
}

/** One query parameter as the app sends it; repeated keys give several values. */
typealias Query = Map<String, List<String>>

/**
 * The records of every collection, keyed "service/collection" (the API version is not part of the
 * key: v1 and v2 of a collection are one set of records). A record is a JSON:API object
 * {"id", "type", "attributes"}; a record with id "*" is a template that gives a record to any id
 * first asked for.
 */
class Store {
    private val collections = LinkedHashMap<String, MutableList<JsonObject>>()
    private val templates = HashMap<String, JsonObject>()

    fun records(key: String): MutableList<JsonObject> = collections.getOrPut(key) { ArrayList() }

    fun keys(): Set<String> = collections.keys

    /** Adds a record as given (seed content), or keeps it as a template when its id is "*". */
    fun put(key: String, record: JsonObject): JsonObject {
        if (!record.has("type")) record.addProperty("type", key.substringAfter('/'))
        if (!record.has("attributes")) record.add("attributes", JsonObject())
        if (record.str("id") == "*") {
            templates[key] = record
        } else {
            if (!record.has("id")) record.addProperty("id", newId())
            records(key).removeIf { it.str("id") == record.str("id") }
            records(key).add(record)
        }
        return record
    }

    /** The record with this id; a template of the collection makes and keeps one on first use. */
    fun find(key: String, id: String): JsonObject? =
        records(key).firstOrNull { it.str("id") == id }
            ?: templates[key]?.deepCopy()?.also { bindTemplate(it, id); records(key).add(it) }

    /** A template's "*" ids (the record's and any nested one) become the id asked for. */
    private fun bindTemplate(element: JsonElement, id: String) {
        when (element) {
            is JsonObject -> element.entrySet().forEach { (k, v) ->
                if (k == "id" && v.text() == "*") element.addProperty("id", id) else bindTemplate(v, id)
            }
            is JsonArray -> element.forEach { bindTemplate(it, id) }
            else -> {}
        }
    }

    /** Stores what the app posts, stamped as the service stamps new records. */
    fun create(key: String, type: String?, attributes: JsonObject, userId: String?): JsonObject {
        val stamp = now()
        for (field in listOf("created-at", "created-time", "last-modified-at", "last-modified-time")) {
            if (!attributes.has(field)) attributes.addProperty(field, stamp)
        }
        if (userId != null && !attributes.has("created-by")) attributes.addProperty("created-by", userId)
        val record = JsonObject()
        record.addProperty("id", newId())
        record.addProperty("type", type ?: key.substringAfter('/'))
        record.add("attributes", attributes)
        records(key).add(record)
        return record
    }

    fun delete(key: String, id: String): Boolean = records(key).removeIf { it.str("id") == id }

    /** Looks a record up by id in every collection of one service. */
    fun findInService(service: String, id: String): Pair<String, JsonObject>? =
        collections.entries.firstNotNullOfOrNull { (key, list) ->
            if (!key.startsWith("$service/")) null else list.firstOrNull { it.str("id") == id }?.let { key to it }
        }

    /** Applies a patch body: JSON:API attributes (merged) or a JSON-Patch list of {op, path, value}. */
    fun patch(record: JsonObject, body: JsonObject) {
        val data = body.obj("data") ?: body
        val attributes = record.attrs()
        when (val changes = data.get("attributes") ?: data) {
            is JsonArray -> changes.forEach { if (it.isJsonObject) applyJsonPatch(attributes, it.asJsonObject) }
            is JsonObject -> attributes.mergeFrom(changes)
            else -> {}
        }
        attributes.addProperty("last-modified-at", now())
        attributes.addProperty("last-modified-time", now())
    }

    private fun applyJsonPatch(target: JsonObject, op: JsonObject) {
        val path = (op.str("path") ?: return).trim('/').split('/').filter { it.isNotEmpty() }
        if (path.isEmpty()) return
        var parent: JsonElement = target
        for (part in path.dropLast(1)) {
            parent = when {
                parent is JsonObject -> parent.get(part) ?: JsonObject().also { parent.asJsonObject.add(part, it) }
                parent is JsonArray && part.toIntOrNull() != null -> parent.asJsonArray[part.toInt()]
                else -> return
            }
        }
        val last = path.last()
        val value = op.get("value") ?: JsonNull.INSTANCE
        val remove = op.str("op") == "remove"
        when (parent) {
            is JsonObject -> if (remove) parent.remove(last) else parent.add(last, value)
            is JsonArray -> when {
                last == "-" -> if (!remove) parent.add(value)
                remove -> parent.remove(last.toInt())
                op.str("op") == "add" -> {
                    val items = parent.toMutableList().apply { add(last.toInt(), value) }
                    while (parent.size() > 0) parent.remove(0)
                    items.forEach { parent.add(it) }
                }
                else -> parent.set(last.toInt(), value)
            }
        }
    }

    /**
     * Filters, sorts and pages a collection as the app's list queries ask. A parameter filters a
     * record when the record holds that field: `name=v`, `filter[name]=v` (repeated values: any of
     * them), `filter[name][gte|gt|lte|lt]=v`, and plural names against a singular field
     * (`individual-ids`, `filter[states]`). Parameters that name no field of a record (paging,
     * `thumbnail`, `tz`, ...) leave it in. Hidden records stay out unless asked for.
     */
    fun query(key: String, query: Query): Pair<List<JsonObject>, JsonObject> {
        var list: List<JsonObject> = records(key).filter { matches(it.attrs(), query) }
        if (query["filter[hidden]"] == null) list = list.filter { it.attrs().get("hidden")?.text() != "true" }
        val sortKeys = query["sort"].orEmpty().flatMap { it.split(',') }.filter { it.isNotBlank() }
        for (sortKey in sortKeys.reversed()) {
            // "start" sorts records that carry it as "start-time" (appointments).
            val field = sortKey.removePrefix("-").let { f -> if (list.none { it.attrs().has(f) } && list.any { it.attrs().has("$f-time") }) "$f-time" else f }
            val sorted = list.sortedWith { a, b -> compareValues(a.attrs().get(field), b.attrs().get(field)) }
            list = if (sortKey.startsWith("-")) sorted.reversed() else sorted
        }
        return page(list, query)
    }

    fun <T> page(all: List<T>, query: Query): Pair<List<T>, JsonObject> {
        val offset = query["page[offset]"]?.firstOrNull()?.toIntOrNull() ?: 0
        val limit = query["page[limit]"]?.firstOrNull()?.toIntOrNull() ?: 100
        val meta = JsonObject()
        meta.addProperty("page[limit]", limit)
        meta.addProperty("page[offset]", offset)
        meta.addProperty("page[total]", all.size)
        return all.drop(offset).take(limit) to meta
    }

    private fun matches(attributes: JsonObject, query: Query): Boolean {
        for ((name, values) in query) {
            val parts = Regex("""^filter\[([^\]]+)](?:\[(gte|gt|lte|lt|ne)])?$""").find(name)
            var field = parts?.groupValues?.get(1)?.removePrefix("cmp-") ?: name
            var op = parts?.groupValues?.get(2).orEmpty()
            // start-time / end-time bound a record that has only a time (journal entries).
            if ((name == "start-time" || name == "end-time") && !attributes.has(name) && attributes.has("time")) {
                field = "time"; op = if (name == "start-time") "gte" else "lte"
            }
            // A care plan's members name it as care-plan-id or care-plan {id}; a record of no plan is none of them.
            if (field == "care-plan-id" && !attributes.has(field)) {
                if (attributes.obj("care-plan")?.str("id") in values) continue else return false
            }
            if (!attributes.has(field) || attributes.get(field).isJsonNull) {
                val one = singular(field)
                if (one != field && attributes.has(one)) field = one else continue
            }
            val have = attributes.get(field)
            val ok = when {
                op.isNotEmpty() -> values.all { compare(have, it, op) }
                // filter[cmp-X]=>v (or >=, <, <=) compares field X with v.
                name.startsWith("filter[cmp-") -> values.all { v ->
                    val (cmp, value) = Regex("""^([<>]=?)(.*)$""").find(v)?.destructured ?: return@all true
                    compare(have, value, mapOf(">" to "gt", ">=" to "gte", "<" to "lt", "<=" to "lte").getValue(cmp)) }
                have.isJsonArray -> have.asJsonArray.any { item -> item.text() in values }
                have.isJsonPrimitive -> have.asString in values.flatMap { it.split(',') }
                else -> true
            }
            if (!ok) return false
        }
        return true
    }

    private fun compare(have: JsonElement, value: String, op: String): Boolean {
        val c = compareValues(have, JsonPrimitive(value))
        return when (op) { "gte" -> c >= 0; "gt" -> c > 0; "lte" -> c <= 0; "lt" -> c < 0; else -> c != 0 }
    }

    private fun compareValues(a: JsonElement?, b: JsonElement?): Int {
        val x = a?.text(); val y = b?.text()
        if (x == null || y == null) return (if (x == null) 0 else 1) - (if (y == null) 0 else 1)
        val nx = x.toDoubleOrNull(); val ny = y.toDoubleOrNull()
        return if (nx != null && ny != null) nx.compareTo(ny) else x.compareTo(y)
    }
}
