package app.careplan

import app.landing.AccountStandIn
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.lang.reflect.Proxy
import java.util.Collections

/**
 * The stand-in's default seed with the given collections (a JSON object keyed "service/collection")
 * added, and the token's features replaced when features is given.
 */
fun careSeed(collections: String = "{}", features: String? = null): JsonObject {
    val seed = AccountStandIn.defaultSeed()
    val target = seed.getAsJsonObject("collections") ?: JsonObject().also { seed.add("collections", it) }
    JsonParser.parseString(collections).asJsonObject.entrySet().forEach { (name, records) -> target.add(name, records) }
    if (features != null) {
        val token = seed.getAsJsonObject("token") ?: JsonObject().also { seed.add("token", it) }
        token.add("features", JsonParser.parseString(features))
    }
    return seed
}

/**
 * A view of type V that records every call the presenter makes on it, with its arguments.
 * internalName answers the interface's simple name; other calls answer their type's zero value.
 */
class ViewRecorder<V : Any>(type: Class<V>) {
    val calls: MutableList<Pair<String, List<Any?>>> = Collections.synchronizedList(mutableListOf())

    @Suppress("UNCHECKED_CAST")
    val view: V = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
        when (method.name) {
            "getInternalName" -> type.simpleName
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === args?.get(0)
            "toString" -> "ViewRecorder(${type.simpleName})"
            else -> {
                calls += method.name to (args?.toList() ?: emptyList())
                when (method.returnType) {
                    java.lang.Boolean.TYPE -> false
                    Integer.TYPE -> 0
                    else -> null
                }
            }
        }
    } as V

    fun names(): List<String> = synchronized(calls) { calls.map { it.first } }

    /** The arguments of each call of the named method, in order. */
    fun args(name: String): List<List<Any?>> = synchronized(calls) { calls.filter { it.first == name }.map { it.second } }

    /** The single argument of the last call of the named method. */
    fun last(name: String): Any? = args(name).lastOrNull()?.firstOrNull()

    fun clear() = calls.clear()
}

inline fun <reified V : Any> recorder() = ViewRecorder(V::class.java)

/** Records items that a presenter binds into a row. */
class BoundItems<T> : app.ui.list.ItemBinder<T> {
    val items = mutableListOf<T>()
    override fun setItem(item: T) {
        items += item
    }
}

/**
 * An action record as the service stores one, with every list the app reads present; extra holds
 * more attributes as JSON members (e.g. "\"stop-date\": \"2024-02-01\"").
 */
fun actionRecord(id: String, description: String, type: String = "able", startDate: String = "2024-01-10", extra: String = ""): String =
    """{"id": "$id", "attributes": {"description": "$description", "type": "$type", "start-date": "$startDate",
        "num-days-per-week": 3, "metrics": [], "categories": [], "daily-achievements": [], "reminder-days": [],
        "reminder-times": [], "reminder-schedulers": []${if (extra.isEmpty()) "" else ", $extra"}}}"""
