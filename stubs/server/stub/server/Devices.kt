package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.net.URLEncoder
import stub.server.StubServer.Request

/**
 * Devices and connections. `get-devices` is derived from the seeded device catalogue
 * ("showboat/devices": manufacturer, type, oauth-info) and what is stored: OAuth connections of the
 * seeded "integrator/oauth-types" are each individual's "integrator/oauth-connections" (oauth `start`
 * answers the type's authorize URL with a state and the stand-in's callback `_oauth/callback/`, which
 * the provider calls when the user consents: that connects the type and sends the browser to the
 * app's final-url; `DELETE oauth/id/?type=` disconnects it), LTE devices are the individual's "integrator/bodytrace-maps" / "smartmeter-maps". A new map is
 * connected when its barcode (or device id) names a seeded "integrator/lte-devices" record, a device
 * that reports, whose attributes (imei, device-type) it takes; a code mapped to another individual is
 * refused with DuplicateIMEIError.
 */
internal class Devices(private val server: StubServer) {
    private val store get() = server.store
    private val lteNames = listOf("bodytrace", "smartmeter")

    fun handle(r: Request): JsonObject? = when {
        r.method == "GET" && r.key == "showboat/individuals" && r.action == "get-devices" -> devices(r)
        r.method == "POST" && r.key == "integrator/oauth" && r.action == "start" -> start(r)
        r.method == "GET" && r.key == "integrator/oauth" && r.action == "types" -> JsonObject().apply {
            add("data", JsonArray().apply { store.query("integrator/oauth-types", r.query).first.forEach { add(typeFor(it, r.id)) } }) }
        r.method == "DELETE" && r.key == "integrator/oauth" && r.id != null && r.action == null -> disconnect(r)
        r.method == "POST" && r.service == "integrator" && r.id == null && r.collection.removeSuffix("-maps") in lteNames -> createMap(r)
        else -> null
    }

    private fun attributesOf(body: JsonObject) = body.obj("data")?.let { it.obj("attributes") ?: it } ?: body

    private fun oauthType(name: String?) = store.records("integrator/oauth-types").firstOrNull { it.attrs().str("name") == name }

    private fun connection(individual: String?, type: String?) = store.records("integrator/oauth-connections")
        .firstOrNull { it.attrs().str("individual-id") == individual && it.attrs().str("type") == type }

    /** An OAuth type as one individual has it: connected (with its time) only once that individual's connection completed. */
    private fun typeFor(type: JsonObject, individual: String?): JsonObject = type.attrs().deepCopy().apply {
        val link = connection(individual, str("name"))?.attrs()
        addProperty("connected", link?.get("connected")?.text() == "true")
        link?.get("connection-time")?.let { add("connection-time", it) } ?: remove("connection-time")
    }

    private fun devices(r: Request): JsonObject {
        val individual = r.id!!
        val connectedOnly = r.param("filter[connected]") == "true"
        val includes = r.query["includes"].orEmpty()
        val out = JsonArray()
        store.records("showboat/devices").forEach { record ->
            val device = record.attrs().deepCopy()
            val oauthName = device.obj("oauth-info")?.str("name")
            if (oauthName in lteNames) {
                if (oauthName !in includes) return@forEach
                if (!connectedOnly) { out.add(device); return@forEach }
                store.records("integrator/$oauthName-maps").filter {
                    it.attrs().str("individual-id") == individual && it.attrs().str("device-type") == device.str("type")
                }.forEach { map ->
                    out.add(device.deepCopy().apply { add("lte-info", JsonObject().apply {
                        addProperty("id", map.str("id")); addProperty("imei", map.attrs().str("imei").orEmpty())
                        map.attrs().get("last-data-time")?.let { add("last-data-time", it) }
                    }) })
                }
            } else {
                val type = oauthType(oauthName)?.let { typeFor(it, individual) }
                if (connectedOnly && type?.get("connected")?.text() != "true") return@forEach
                device.obj("oauth-info")?.let { info -> type?.let { t ->
                    t.get("error-state")?.let { info.add("error-state", it) }
                    t.get("last-collection")?.let { info.add("last-collection-time", it) }
                    t.get("last-data-time")?.let { info.add("last-data-time", it) }
                } }
                out.add(device)
            }
        }
        return JsonObject().apply { add("data", out) }
    }

    private fun start(r: Request): JsonObject {
        val body = attributesOf(r.body)
        val type = oauthType(body.str("type")) ?: throw ApiError(404, "InvalidReference", "no oauth type ${body.str("type")}")
        val name = type.attrs().str("name")
        val link = connection(r.id, name) ?: store.create("integrator/oauth-connections", "oauth-connections", JsonObject().apply {
            addProperty("individual-id", r.id); addProperty("type", name); addProperty("connected", false) }, r.session?.userId)
        val state = newId()
        link.attrs().apply { addProperty("state", state); add("final-url", body.get("final-url")) }
        val authorize = type.attrs().str("authorize-url") ?: return JsonObject().apply { add("oauth-url", body.get("final-url")) }
        val callback = URLEncoder.encode("${server.baseUrl}_oauth/callback/", "UTF-8")
        return JsonObject().apply { addProperty("oauth-url", "$authorize?response_type=code&state=$state&redirect_uri=$callback") }
    }

    /** `GET _oauth/callback/?state=&code=`: the provider's return after consent; connects and sends the browser on to the final-url. */
    fun callback(r: Request): StubServer.Reply {
        val link = store.records("integrator/oauth-connections").firstOrNull { it.attrs().str("state") == r.param("state") }
            ?: throw ApiError(400, "InvalidState", "no oauth start with this state")
        link.attrs().apply { addProperty("connected", true); addProperty("connection-time", serviceTime(now())); remove("state") }
        val next = link.attrs().str("final-url").orEmpty()
        return StubServer.Reply(200, "<meta http-equiv=\"refresh\" content=\"0;url=$next\">".toByteArray(), "text/html")
    }

    private fun disconnect(r: Request): JsonObject {
        oauthType(r.param("type")) ?: throw ApiError(404, "InvalidReference", "no oauth type ${r.param("type")}")
        connection(r.id, r.param("type"))?.attrs()?.apply { addProperty("connected", false); remove("connection-time") }
        return JsonObject()
    }

    private fun createMap(r: Request): JsonObject {
        val body = attributesOf(r.body)
        val code = body.str("barcode") ?: body.str("device-id") ?: throw ApiError(400, "InvalidParameter", "barcode")
        val individual = body.str("individual-id")
        fun codeOf(map: JsonObject) = map.attrs().str("barcode") ?: map.attrs().str("device-id")
        if (store.records(r.key).any { codeOf(it) == code && it.attrs().str("individual-id") != individual }) {
            throw ApiError(400, "DuplicateIMEIError", "device $code is mapped to another individual")
        }
        val known = store.find("integrator/lte-devices", code)?.attrs()
        val attributes = body.deepCopy()
        known?.entrySet()?.forEach { (k, v) -> attributes.add(k, v.deepCopy()) }
        attributes.addProperty("connected", known != null)
        return JsonObject().apply { add("data", store.create(r.key, r.collection, attributes, r.session?.userId)) }
    }
}
