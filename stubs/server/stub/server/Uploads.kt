// Part of the backend stand-in (stubs/server, see its README): uploads and the files served back.
package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Base64

/**
 * Presigned-form uploads as the app does them: the service hands out an upload URL plus form
 * fields (a "key" naming the slot), the app POSTs a multipart form there, then calls the record's
 * process-upload. Kept files are served back at `_files/<key>`.
 */
class Uploads(private val server: StubServer) {
    class Slot(val key: String, val collection: String, val recordId: String) {
        var bytes: ByteArray? = null
        var contentType = "application/octet-stream"
    }

    private val slots = LinkedHashMap<String, Slot>()

    /** A new slot for a record: {"upload-url", "upload-data"}. */
    fun open(collection: String, recordId: String): JsonObject {
        val slot = Slot(newId(), collection, recordId)
        slots[slot.key] = slot
        return JsonObject().apply {
            addProperty("upload-url", "${server.baseUrl}_uploads/")
            add("upload-data", JsonObject().apply { addProperty("key", slot.key) })
        }
    }

    fun url(slot: Slot) = "${server.baseUrl}_files/${slot.key}"

    /** The latest slot of a record that holds a file. */
    fun uploaded(collection: String, recordId: String): Slot? =
        slots.values.lastOrNull { it.collection == collection && it.recordId == recordId && it.bytes != null }

    /** `POST _uploads/` (multipart form with "key" and "file") and `GET _files/<key>`. */
    fun handle(r: StubServer.Request): StubServer.Reply {
        if (r.service == "_files") {
            val slot = slots[r.segments.getOrNull(1)]?.takeIf { it.bytes != null }
                ?: throw ApiError(404, "InvalidReference", "no such file")
            return StubServer.Reply(200, slot.bytes!!, slot.contentType)
        }
        if (r.method != "POST") throw ApiError(405, "MethodNotAllowed")
        val boundary = r.contentType.substringAfter("boundary=", "").trim('"')
        if (boundary.isEmpty()) throw ApiError(400, "InvalidUpload", "multipart form expected")
        val fields = HashMap<String, String>()
        var file: Pair<ByteArray, String>? = null
        for (part in split(r.rawBody, "--$boundary".toByteArray())) {
            val headerEnd = indexOf(part, "\r\n\r\n".toByteArray(), 0).takeIf { it >= 0 } ?: continue
            val headers = String(part, 0, headerEnd)
            val content = part.copyOfRange(headerEnd + 4, maxOf(headerEnd + 4, part.size - 2))
            val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: continue
            if (name == "file") {
                val type = Regex("(?i)content-type:\\s*(\\S+)").find(headers)?.groupValues?.get(1) ?: "application/octet-stream"
                file = content to type
            } else fields[name] = String(content)
        }
        val slot = slots[fields["key"]] ?: throw ApiError(403, "InvalidUpload", "unknown upload key")
        val (bytes, type) = file ?: throw ApiError(400, "InvalidUpload", "no file part")
        slot.bytes = bytes
        slot.contentType = fields["Content-Type"] ?: type
        return StubServer.Reply(200, ByteArray(0))
    }

    /**
     * process-upload: the record takes the kept file's url, type and size ("photo" records also
     * the data itself), and an attachment is listed on the record it names ("entry-id",
     * "message-id", "medication-statement-id", ...).
     */
    fun process(collection: String, record: JsonObject, body: JsonObject): JsonObject {
        val slot = uploaded(collection, record.str("id")!!) ?: throw ApiError(400, "UploadMissing", "nothing was uploaded")
        val a = record.attrs()
        val url = url(slot)
        body.str("content-type")?.let { slot.contentType = it }
        a.addProperty("url", url)
        a.addProperty("content-type", slot.contentType)
        a.addProperty("content-size", slot.bytes!!.size.toString())
        a.addProperty("upload-state", "processed")
        // The service's thumbnail of an image, in the form its screens read: a link for a medication's (loaded from the
        // link), the picture itself in base64 for the others (journal, messages: decoded); other files have none.
        val thumbnail = if (!slot.contentType.startsWith("image/")) null
            else if (collection.endsWith("medication-statement-attachments")) url else Base64.getEncoder().encodeToString(slot.bytes)
        if (a.has("thumbnail") || collection.endsWith("attachments")) thumbnail?.let { a.addProperty("thumbnail", it) } ?: a.remove("thumbnail")
        val service = collection.substringBefore('/')
        val linked = a.entrySet().filter { it.key.endsWith("-id") && it.key != "created-by" }
            .mapNotNull { (_, v) -> v.text()?.let { server.store.findInService(service, it) }?.second }.filter { it !== record }
        if (a.has("photo")) {
            // A photo is the record's and that of the person it belongs to ("individual-id").
            (linked + record).forEach { it.attrs().addProperty("photo", Base64.getEncoder().encodeToString(slot.bytes)); it.attrs().addProperty("photo-link", url) }
        }
        if (collection.endsWith("attachments")) linked.forEach { parent ->
            val list = parent.attrs().arr("attachments") ?: JsonArray().also { parent.attrs().add("attachments", it) }
            val entry = JsonObject().apply {
                addProperty("id", record.str("id")); addProperty("content-type", slot.contentType)
                addProperty("content-size", slot.bytes!!.size.toString()); addProperty("filename", a.str("filename") ?: slot.key)
                thumbnail?.let { addProperty("thumbnail", it) }; addProperty("url", url)
            }
            list.removeAll { it.asJsonObject.str("id") == record.str("id") }
            list.add(entry)
        }
        return record
    }

    /** Drops an attachment from the record that lists it. */
    fun detach(service: String, id: String) {
        server.store.keys().filter { it.startsWith("$service/") }.forEach { key ->
            server.store.records(key).forEach { rec -> rec.attrs().arr("attachments")?.removeAll { it.isJsonObject && it.asJsonObject.str("id") == id } }
        }
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }

    private fun split(data: ByteArray, delimiter: ByteArray): List<ByteArray> {
        val parts = ArrayList<ByteArray>()
        var start = indexOf(data, delimiter, 0)
        while (start >= 0) {
            val from = start + delimiter.size + 2 // past the delimiter and its CRLF
            val next = indexOf(data, delimiter, from)
            if (next < 0) break
            parts.add(data.copyOfRange(from, next))
            start = next
        }
        return parts
    }
}
