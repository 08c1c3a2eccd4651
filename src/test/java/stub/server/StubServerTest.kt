/*
 * Checks StubServer directly over HTTP with OkHttp, without Robolectric. call() sends requests
 * relative to baseUrl, adds the token field as a Bearer header once it is set, and returns the
 * status with the parsed JSON body. The one test moves through sign-up, confirmation, login,
 * reading the access token's claims, journal-entry create, page, filter, patch and delete, and
 * finally expiry and refresh. Each step relies on state that earlier steps left on the server or
 * in token.
 */
package stub.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.io.File
import java.util.Base64

/** The stand-in's wiring that the app rests on: sign-up, login, tokens and the record store over HTTP. */
class StubServerTest {
    /**
     * The seed path is resolved against the working directory the tests run in.
     */
    private val server = StubServer(File("stubs/server/seed.json"))
    private val http = OkHttpClient()
    /**
     * Stays null until login, so the earlier identity calls go out without an Authorization
     * header.
     */
    private var token: String? = null

    @Before fun start() { server.start() }
    @After fun stop() { server.stop() }

    /**
     * A null body is passed straight to method, which is what GET and DELETE calls need.
     */
    private fun call(method: String, path: String, body: String? = null): Pair<Int, JsonObject> {
        val request = Request.Builder().url(server.baseUrl + path)
            .method(method, body?.toRequestBody("application/json".toMediaType()))
            .apply { token?.let { header("Authorization", "Bearer $it") } }.build()
        http.newCall(request).execute().use { response ->
            val text = response.body!!.string()
            // Bodies that do not start with "{" become an empty object, so calls whose status is
            // all that matters do not fail on parsing.
            return response.code to (if (text.startsWith("{")) JsonParser.parseString(text).asJsonObject else JsonObject())
        }
    }

    /**
     * Reads the code of the first entry in the errors array.
     */
    private fun errorCode(reply: Pair<Int, JsonObject>) = reply.second["errors"].asJsonArray[0].asJsonObject["code"].asString

    @Test
    fun signUpLoginAndRecordsRoundTrip() {
        val user = "pat@example.org"
        val signUp = """{"username":"$user","password":"Secret-pass9","first-name":"Pat","last-name":"Lee",
            "organization-code":"WELCOME1","service-document-agreements":["doc-terms","doc-privacy"]}"""
        assertEquals(200, call("POST", "identity/v1/sign-up/", signUp).first)
        val login = """{"username":"$user","password":"Secret-pass9"}"""
        // Login is refused with UnverifiedEmail until the sign-up has been confirmed.
        assertEquals("UnverifiedEmail", errorCode(call("POST", "identity/v1/login/", login)))
        assertEquals("CodeMismatch", errorCode(call("POST", "identity/v1/confirm-sign-up/",
            """{"username":"$user","confirmation-code":"wrong","login":false}""")))
        // The correct code is read straight from the server, after a wrong code was refused with
        // CodeMismatch.
        val code = server.confirmationCode(user)!!
        assertEquals(200, call("POST", "identity/v1/confirm-sign-up/", """{"username":"$user","confirmation-code":"$code","login":false}""").first)
        assertEquals("InvalidPassword", errorCode(call("POST", "identity/v1/login/", """{"username":"$user","password":"nope"}""")))

        val session = call("POST", "identity/v1/login/", login).second
        token = session["access-token"].asString
        // The access token is a JWT. Its second dot-separated part is base64url JSON that holds
        // the claims.
        val claims = JsonParser.parseString(String(Base64.getUrlDecoder().decode(token!!.split('.')[1]))).asJsonObject
        assertTrue(claims["features"].isJsonObject)
        assertEquals(user, claims["username"].asString)
        val individual = session["individual"].asJsonObject["id"].asString

        val ids = listOf("first", "second").map { text ->
            val post = """{"data":{"type":"journal-entries","attributes":{"individual-id":"$individual","text":"$text","time":"2024-05-0${text.length}T10:00:00Z"}}}"""
            val (status, reply) = call("POST", "caredb/v1/journal-entries/", post)
            assertEquals(201, status)
            reply["data"].asJsonObject["id"].asString
        }
        // Sorting by -time with page[limit]=1 (percent-encoded brackets) returns only the newest
        // entry, ids[1], while page[total] still counts both.
        val page = call("GET", "caredb/v1/journal-entries/?individual-id=$individual&sort=-time&page%5Blimit%5D=1").second
        assertEquals(2, page["meta"].asJsonObject["page[total]"].asInt)
        assertEquals(ids[1], page["data"].asJsonArray[0].asJsonObject["id"].asString)
        // Filtering by another individual returns an empty data array.
        assertEquals(0, call("GET", "caredb/v1/journal-entries/?individual-id=someone-else").second["data"].asJsonArray.size())

        // The attributes are a list of replace operations, and the GET that follows shows the text
        // was changed.
        call("PATCH", "caredb/v1/journal-entries/${ids[0]}/", """{"data":{"type":"journal-entries","id":"${ids[0]}","attributes":[{"op":"replace","path":"/text","value":"edited"}]}}""")
        assertEquals("edited", call("GET", "caredb/v1/journal-entries/${ids[0]}/").second["data"].asJsonObject["attributes"].asJsonObject["text"].asString)
        assertEquals(200, call("DELETE", "caredb/v1/journal-entries/${ids[0]}/").first)
        assertEquals(404, call("GET", "caredb/v1/journal-entries/${ids[0]}/").first)

        // After expiry the old access token gets 401. The refresh token from the login session
        // then gets a new access token that is accepted again.
        server.expireAccessTokens()
        assertEquals(401, call("GET", "caredb/v1/journal-entries/${ids[1]}/").first)
        token = call("POST", "identity/v1/refresh-token/", """{"refresh-token":"${session["refresh-token"].asString}"}""").second["access-token"].asString
        assertEquals(200, call("GET", "caredb/v1/journal-entries/${ids[1]}/").first)
    }
}
