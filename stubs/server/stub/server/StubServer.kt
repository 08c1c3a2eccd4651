package stub.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.util.concurrent.Executors

/**
 * A stand-in for the app's backend, serving every route of app/api on 127.0.0.1: records the app
 * posts are stored, listed, filtered, paged, patched and deleted; identity is checked for real
 * (see [Accounts]); uploads are kept and served back under `_files/`; service content comes from
 * the seed (see README.md). Paths are `service/vN/collection[/id[/action]]/`.
 */
class StubServer(private val seed: JsonObject = JsonObject()) {
    constructor(seed: File?) : this(seed?.let { JsonParser.parseString(it.readText()).asJsonObject } ?: JsonObject()) {
        seed?.absoluteFile?.parentFile?.let { cdn = File(it, "cdn") }
    }
    constructor(seedPath: String) : this(File(seedPath))

    val store = Store()
    val accounts = Accounts(store, seed)
    internal val uploads = Uploads(this)
    private val routes = Routes(this)
    private var server: HttpServer? = null
    private val lock = Any()
    internal val gson = GsonBuilder().serializeNulls().create()

    /** The files that the seed's `https://cdn.example/` links (device logos) stand for, served at `_cdn/`. */
    var cdn = File("stubs/server/cdn")

    /** "http://127.0.0.1:PORT/", the base URL to give the app's network layer. */
    var baseUrl: String = ""
        private set

    init {
        seed.obj("collections")?.entrySet()?.forEach { (route, records) ->
            val key = collectionKey(route)
            records.asJsonArray.forEach { store.put(key, it.asJsonObject.deepCopy()) }
        }
        seed.arr("accounts")?.forEach { accounts.seedAccount(it.asJsonObject) }
    }

    /** Binds 127.0.0.1 (port 0 picks a free one) and returns the port. */
    fun start(port: Int = 0): Int {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { exchange -> exchange.use { serve(it) } }
        http.executor = Executors.newFixedThreadPool(4)
        http.start()
        server = http
        baseUrl = "http://127.0.0.1:${http.address.port}/"
        return http.address.port
    }

    fun stop() {
        server?.let { it.stop(0); (it.executor as? java.util.concurrent.ExecutorService)?.shutdownNow() }
        server = null
    }

    /** The last code "mailed" to this user (sign-up or password reset), as a run or test reads it. */
    fun confirmationCode(username: String): String? = synchronized(lock) {
        accounts.outbox.lastOrNull { it.to.equals(username, ignoreCase = true) }?.code
    }

    /** Makes every access token given so far expired, as if its lifetime had passed. */
    fun expireAccessTokens() = synchronized(lock) { accounts.expireAccessTokens() }

    var accessTokenLifetimeSeconds: Long
        get() = accounts.accessTokenLifetimeSeconds
        set(value) { accounts.accessTokenLifetimeSeconds = value }

    /** The seed's content for a route, by "METHOD path" or "path" (GET), `*` standing for a segment. */
    internal fun seededRoute(method: String, segments: List<String>): JsonElement? =
        seed.obj("routes")?.entrySet()?.firstOrNull { (pattern, _) ->
            val methodAndPath = pattern.trim().split(Regex("\\s+"), limit = 2)
            val (m, path) = if (methodAndPath.size == 2) methodAndPath[0] to methodAndPath[1] else "GET" to methodAndPath[0]
            val want = normalise(path.trim('/').split('/'))
            m.equals(method, ignoreCase = true) && want.size == segments.size &&
                want.indices.all { want[it] == "*" || want[it] == segments[it] }
        }?.value?.deepCopy()

    class Reply(val status: Int, val body: ByteArray, val contentType: String = "application/json") {
        constructor(status: Int, json: JsonElement) : this(status, json.toString().toByteArray())
    }

    class Request(
        val method: String, val segments: List<String>, val query: Query, val rawBody: ByteArray,
        val contentType: String, val session: Accounts.Session?
    ) {
        val service get() = segments[0]
        val collection get() = segments.getOrNull(1).orEmpty()
        val key get() = "$service/$collection"
        val id get() = segments.getOrNull(2)
        val action get() = segments.getOrNull(3)
        val body: JsonObject by lazy {
            val text = String(rawBody).trim()
            if (text.startsWith("{")) JsonParser.parseString(text).asJsonObject else JsonObject()
        }
        fun param(name: String) = query[name]?.firstOrNull()
    }

    private fun serve(exchange: HttpExchange) {
        val reply = try {
            val raw = exchange.requestURI.rawPath.trim('/').split('/').map { URLDecoder.decode(it, "UTF-8") }
            val query = LinkedHashMap<String, MutableList<String>>()
            exchange.requestURI.rawQuery?.split('&')?.filter { it.isNotEmpty() }?.forEach { pair ->
                val name = URLDecoder.decode(pair.substringBefore('='), "UTF-8")
                query.getOrPut(name) { ArrayList() }.add(URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8"))
            }
            val body = exchange.requestBody.readBytes()
            synchronized(lock) {
                val session = accounts.session(exchange.requestHeaders.getFirst("Authorization"))
                val request = Request(exchange.requestMethod.uppercase(), normalise(raw), query, body,
                    exchange.requestHeaders.getFirst("Content-Type").orEmpty(), session)
                if (session == null && !isPublic(request)) throw ApiError(401, "NotAuthorized", "missing, expired or revoked access token")
                routes.handle(request)
            }
        } catch (e: ApiError) {
            Reply(e.status, JsonObject().apply { add("errors", JsonArray().apply { add(Accounts.errorJson(e)) }) })
        } catch (e: com.google.gson.JsonParseException) {
            Reply(400, JsonObject().apply { add("errors", JsonArray().apply { add(Accounts.errorJson(ApiError(400, "InvalidJson", e.toString()))) }) })
        } catch (e: Exception) {
            e.printStackTrace()
            Reply(500, JsonObject().apply { add("errors", JsonArray().apply { add(Accounts.errorJson(ApiError(500, "ServerError", e.toString()))) }) })
        }
        // The seed's content network is this server: its links are answered as links to `_cdn/`.
        val body = if (reply.contentType != "application/json") reply.body
            else String(reply.body).replace("https://cdn.example/", "${baseUrl}_cdn/").toByteArray()
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.write(body)
    }

    /** `GET _cdn/<path>`: a file kept under [cdn]. */
    internal fun cdnFile(path: List<String>): Reply {
        val file = File(cdn, path.joinToString("/")).takeIf { it.isFile && ".." !in path }
            ?: throw ApiError(404, "InvalidReference", "no such file")
        return Reply(200, file.readBytes(), URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream")
    }

    /** What the app reaches before login, and the stand-in's own upload, file and test routes. */
    private fun isPublic(r: Request): Boolean = r.service.startsWith("_") ||
        (r.service == "identity" && r.collection in setOf("login", "sign-up", "confirm-sign-up", "forgot-password",
            "confirm-forgot-password", "resend-verify-email", "refresh-token", "service-documents",
            "organization-code-info", "password-validation-rules")) ||
        (r.service == "showboat" && r.collection in setOf("landing-pages", "translations", "companies", "options")) ||
        // A support request can be sent before signing in too (from joining, verifying the e-mail or resetting the password).
        (r.service == "identity" && r.collection == "feedback-comments" && r.method == "POST")

    companion object {
        /** Drops the version segment: "caredb/v2/goals/1" -> [caredb, goals, 1]. */
        internal fun normalise(segments: List<String>) =
            segments.filterIndexed { i, s -> !(i == 1 && Regex("v\\d+").matches(s)) }.filter { it.isNotEmpty() }

        internal fun collectionKey(route: String) = normalise(route.trim('/').split('/')).take(2).joinToString("/")

        /** Runs on its own: `StubServer [port] [seed.json]`; prints the base URL. */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrNull(0)?.toIntOrNull() ?: 8080
            val server = StubServer(args.getOrNull(1)?.let { File(it) })
            server.start(port)
            println("stub-server: listening on ${server.baseUrl}")
            Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
            Thread.currentThread().join()
        }
    }
}
