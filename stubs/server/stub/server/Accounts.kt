// Part of the backend stand-in (stubs/server, see its README): the identity service's accounts, codes and sessions.
package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** A failure the service reports as {"errors": [{"status", "code", "detail", "meta"}]}. */
class ApiError(val status: Int, val code: String, val detail: String = code, val meta: JsonObject? = null) :
    Exception(detail)

/**
 * Accounts, confirmation codes, passwords and sessions of the identity service. Users are records
 * of "identity/users"; each sign-up also makes the person's "caredb/individuals" record and a
 * "caredb/profiles" record for each individual of the account (its own and its additional ones). Tokens are JWT-shaped and signed with a key made at start.
 */
class Accounts(private val store: Store, private val seed: JsonObject) {
    class Account(val userId: String, val individualId: String, var username: String) {
        var passwordHash = ""
        var confirmed = false
        var forceReset = false
        var code: String? = null
        val agreements = HashSet<String>()
    }

    class Session(val userId: String, val accessToken: String, var accessExpires: Long,
                  val refreshToken: String, var refreshExpires: Long)

    /** A code the service "sent" by e-mail: whom to, why, and the code. */
    data class Mail(val to: String, val purpose: String, val code: String)

    private val random = SecureRandom()
    private val key = ByteArray(32).also { random.nextBytes(it) }
    private val accounts = LinkedHashMap<String, Account>()
    private val sessions = ArrayList<Session>()
    val outbox = ArrayList<Mail>()

    var accessTokenLifetimeSeconds = 3600L
    var refreshTokenLifetimeSeconds = 30L * 24 * 3600

    private fun epoch() = System.currentTimeMillis() / 1000

    fun account(username: String?): Account? = username?.let { accounts[it.trim().lowercase()] }
    private fun user(account: Account) = store.find("identity/users", account.userId)!!
    private fun hash(password: String) = Base64.getEncoder().encodeToString(
        MessageDigest.getInstance("SHA-256").apply { update(key) }.digest(password.toByteArray()))
    private fun newCode() = (100000 + random.nextInt(900000)).toString()
    private fun send(account: Account, purpose: String) {
        account.code = newCode()
        // The code is not e-mailed to anyone. It is only added to outbox and printed to standard
        // output, so a test or a person reads it from there.
        outbox.add(Mail(account.username, purpose, account.code!!))
        println("stub-server: $purpose code for ${account.username}: ${account.code}")
    }

    // ---- requests ----

    fun signUp(body: JsonObject, individualId: String? = null): JsonObject {
        val username = (body.str("username") ?: body.str("email"))?.trim()
            ?: throw ApiError(400, "InvalidParameter", "username is required")
        val password = body.str("password") ?: throw ApiError(400, "InvalidParameter", "password is required")
        account(username)?.let {
            if (it.confirmed && it.passwordHash == hash(password)) throw ApiError(400, "UserConfirmedCorrectCreds")
            throw ApiError(400, "UserExists")
        }
        checkPolicy(password)
        // A sign-up link's referral code names a seeded referral ("identity/referrals", id = the code):
        // the person's name, birth date and organization code come from it; an unknown code is refused.
        val referral = body.str("referral-code")?.takeIf { it.isNotEmpty() }?.let {
            store.find("identity/referrals", it)?.attrs() ?: throw ApiError(400, "InvalidReference", "unknown referral code $it") }
        val sent = body
        val body = (referral?.deepCopy() ?: JsonObject()).apply {
            sent.entrySet().filter { !it.value.isJsonNull && it.value.text() != "" }.forEach { (k, v) -> add(k, v) } }
        val orgCode = (body.str("organization-code") ?: body.str("onboarding-code"))?.takeIf { it.isNotEmpty() }
        val org = orgCode?.let { store.find("identity/organization-code-info", it) ?: throw ApiError(400, "InvalidReference", "unknown code $it") }
        val account = Account(newId(), individualId ?: newId(), username)
        account.passwordHash = hash(password)
        listOf("service-document-agreements", "consented-document-ids").forEach { name ->
            body.arr(name)?.forEach { id -> id.text()?.let { account.agreements.add(it) } }
        }
        accounts[username.lowercase()] = account
        val person = JsonObject()
        for (field in listOf("first-name", "last-name", "preferred-name", "birth-date", "gender", "locale", "contact-email")) {
            body.get(field)?.takeIf { !it.isJsonNull }?.let { person.add(field, it) }
        }
        (body.get("contact-phone-mobile") ?: body.get("mobile-phone"))?.takeIf { !it.isJsonNull }?.let { person.add("contact-phone-mobile", it) }
        val user = JsonObject().mergeFrom(seed.obj("user-defaults") ?: JsonObject()).mergeFrom(person)
        user.addProperty("username", username)
        user.addProperty("email", username)
        user.addProperty("email-verified", false)
        user.addProperty("primary-individual-id", account.individualId)
        // A seed marks a care team account with "account-type": "provider".
        body.str("account-type")?.let { user.addProperty("account-type", it) }
        org?.attrs()?.obj("organization")?.let { o ->
            val id = o.str("id") ?: o.str("name") ?: orgCode
            user.addProperty("organization-id", id)
            user.add("organizations", JsonArray().apply { add(JsonObject().apply {
                addProperty("id", id); add("name", o.get("name")); add("display-name", o.get("display-name")) }) })
            o.get("logo-url")?.let { user.add("organization-logo-url", it) }
        }
        person.addProperty("user-id", account.userId)
        store.put("identity/users", JsonObject().apply { addProperty("id", account.userId); add("attributes", user) })
        store.put("caredb/individuals", JsonObject().apply { addProperty("id", account.individualId); add("attributes", person) })
        // Each individual of the account, its own and those shared with it, has its record and profile.
        val others = user.arr("additional-individuals")?.mapNotNull { it as? JsonObject }.orEmpty()
        others.forEach { o -> store.put("caredb/individuals", JsonObject().apply { add("id", o.get("id"))
            add("attributes", o.deepCopy().apply { remove("id") }) }) }
        (listOf(account.individualId) + others.mapNotNull { it.str("id") }).forEach { id ->
            store.put("caredb/profiles", JsonObject().apply { addProperty("id", id)
                add("attributes", JsonObject().apply { addProperty("individual-id", id); addProperty("photo", "") }) })
        }
        if (body.get("auto-confirm")?.text() == "true") confirm(account) else send(account, "sign-up")
        return JsonObject().apply { add("data", user(account)) }
    }

    private fun confirm(account: Account) {
        account.confirmed = true
        account.code = null
        user(account).attrs().addProperty("email-verified", true)
        user(account).attrs().addProperty("status", "CONFIRMED")
    }

    private fun checkCode(account: Account, body: JsonObject) {
        val code = body.str("confirmation-code") ?: body.str("verification-code")
        if (account.code == null || code != account.code) throw ApiError(400, "CodeMismatch", "wrong confirmation code")
    }

    fun confirmSignUp(body: JsonObject): JsonObject {
        val account = account(body.str("username") ?: body.str("email")) ?: throw ApiError(400, "UserNotFound")
        if (account.confirmed) throw ApiError(400, "UserAlreadyConfirmed")
        checkCode(account, body)
        confirm(account)
        val result = JsonObject()
        result.add("account-type", user(account).attrs().get("account-type"))
        if (body.get("login")?.text() != "false") loginOrError(account, result)
        return result
    }

    fun resendVerifyEmail(body: JsonObject): JsonObject {
        val account = account(body.str("username") ?: body.str("email")) ?: throw ApiError(400, "UserNotFound")
        if (account.confirmed) throw ApiError(400, "UserAlreadyConfirmed")
        send(account, "sign-up")
        return JsonObject()
    }

    fun forgotPassword(body: JsonObject): JsonObject {
        val account = account(body.str("username") ?: body.str("email")) ?: throw ApiError(400, "UserNotFound")
        send(account, "reset-password")
        return JsonObject()
    }

    fun confirmForgotPassword(body: JsonObject): JsonObject {
        val account = account(body.str("username") ?: body.str("email")) ?: throw ApiError(400, "UserNotFound")
        checkCode(account, body)
        val password = body.str("password") ?: throw ApiError(400, "InvalidParameter", "password is required")
        checkPolicy(password)
        account.passwordHash = hash(password)
        account.forceReset = false
        account.code = null
        if (!account.confirmed) confirm(account)
        sessions.removeIf { it.userId == account.userId }
        val result = JsonObject()
        if (body.get("login")?.text() != "false") loginOrError(account, result)
        return result
    }

    fun login(body: JsonObject): JsonObject {
        val account = account(body.str("username")) ?: throw ApiError(400, "UserNotFound")
        if (account.passwordHash != hash(body.str("password") ?: "")) throw ApiError(400, "InvalidPassword")
        body.arr("service-document-agreements")?.forEach { id -> id.text()?.let { account.agreements.add(it) } }
        loginError(account)?.let { throw it }
        return startSession(account, body.get("access-token-expiration-seconds")?.text()?.toLongOrNull(),
            body.get("refresh-token-expiration-seconds")?.text()?.toLongOrNull())
    }

    private fun loginOrError(account: Account, into: JsonObject) {
        val error = loginError(account)
        if (error == null) into.add("login-response", startSession(account, null, null))
        else into.add("login-error", errorJson(error))
    }

    private fun loginError(account: Account): ApiError? {
        val user = user(account).attrs()
        if (user.get("enabled")?.text() == "false") return ApiError(400, "UserDisabledError")
        if (!account.confirmed) return ApiError(400, "UnverifiedEmail")
        if (account.forceReset) return ApiError(400, "ForceResetPassword")
        val orgId = user.str("organization-id")
        val missing = store.records("identity/service-documents").filter { doc ->
            val docOrg = doc.attrs().obj("organization")?.str("id")
            (docOrg == null || docOrg == orgId) && doc.str("id") !in account.agreements
        }
        if (missing.isEmpty()) return null
        val meta = JsonObject().apply { add("documents", JsonArray().apply { missing.forEach { add(it) } }) }
        return ApiError(400, "DocumentAgreementRequiredException", "documents must be agreed to", meta)
    }

    fun refresh(body: JsonObject): JsonObject {
        val token = body.str("refresh-token")
        val session = sessions.firstOrNull { it.refreshToken == token && it.refreshExpires > epoch() }
            ?: throw ApiError(400, "InvalidToken", "refresh token unknown, revoked or expired")
        val account = accounts.values.first { it.userId == session.userId }
        sessions.remove(session)
        val lifetime = session.refreshExpires - epoch()
        return startSession(account, null, null, session.refreshToken, lifetime)
    }

    fun logout(session: Session): JsonObject {
        sessions.remove(session)
        return JsonObject()
    }

    fun changePassword(session: Session, userId: String, body: JsonObject): JsonObject {
        if (userId != session.userId) throw ApiError(403, "Forbidden", "not this user's account")
        val account = accounts.values.first { it.userId == userId }
        if (account.passwordHash != hash(body.str("old-password") ?: "")) throw ApiError(400, "InvalidPassword")
        val password = body.str("new-password") ?: throw ApiError(400, "InvalidParameter", "new-password is required")
        checkPolicy(password)
        account.passwordHash = hash(password)
        if (body.get("maintain-active-sessions")?.text() != "true") {
            sessions.removeIf { it.userId == userId && it !== session }
        }
        return JsonObject()
    }

    /** The password rules are the ones the service publishes at password-validation-rules. */
    private fun checkPolicy(password: String) {
        val rules = seed.obj("routes")?.entrySet()?.firstOrNull { it.key.trim('/').endsWith("password-validation-rules") }?.value
        rules?.takeIf { it.isJsonArray }?.asJsonArray?.forEach { rule ->
            val regex = rule.asJsonObject.str("regex") ?: return@forEach
            if (!Regex(regex).containsMatchIn(password)) {
                throw ApiError(400, "PasswordPolicyViolation", rule.asJsonObject.str("message") ?: regex)
            }
        }
    }

    /** The session whose access token this is, if it is signed, current and not revoked. */
    fun session(bearer: String?): Session? {
        val token = bearer?.removePrefix("Bearer ")?.trim() ?: return null
        val parts = token.split('.')
        if (parts.size != 3 || sign("${parts[0]}.${parts[1]}") != parts[2]) return null
        return sessions.firstOrNull { it.accessToken == token && it.accessExpires > epoch() }
    }

    fun expireAccessTokens() = sessions.forEach { it.accessExpires = epoch() - 1 }

    /** The individual's entry of the user's preferences (the template's entry is the user's own individual's). */
    fun preferences(session: Session?, individual: String?): JsonObject? {
        val prefs = session?.let { store.find("showboat/preferences", it.userId) } ?: return null
        val entries = prefs.attrs().arr("individual-preferences")?.mapNotNull { it as? JsonObject }.orEmpty()
        return entries.firstOrNull { it.str("id") == individual }
            ?: entries.firstOrNull { it.str("id") == prefs.str("id") && individualOf(prefs.str("id")!!) == individual }
    }

    fun individualOf(userId: String) = accounts.values.firstOrNull { it.userId == userId }?.individualId

    private fun startSession(account: Account, accessSeconds: Long?, refreshSeconds: Long?,
                             keepRefresh: String? = null, keepRefreshSeconds: Long? = null): JsonObject {
        val user = user(account).attrs()
        val issued = epoch()
        val accessExpires = issued + (accessSeconds ?: accessTokenLifetimeSeconds)
        val tokenSeed = seed.obj("token") ?: JsonObject()
        val claims = JsonObject().apply {
            addProperty("sub", account.userId)
            addProperty("username", account.username)
            add("scope", tokenSeed.get("scope") ?: com.google.gson.JsonPrimitive(""))
            add("features", tokenSeed.obj("features") ?: JsonObject())
            addProperty("auth_time", issued)
            addProperty("exp", accessExpires)
            addProperty("jti", newId())
        }
        val access = jwt(claims)
        val id = jwt(JsonObject().apply {
            addProperty("sub", account.userId); addProperty("email", account.username)
            add("email_verified", user.get("email-verified")); addProperty("exp", accessExpires)
            addProperty("jti", newId())
        })
        val refresh = keepRefresh ?: newId() + newId()
        sessions.add(Session(account.userId, access, accessExpires, refresh,
            issued + (keepRefreshSeconds ?: refreshSeconds ?: refreshTokenLifetimeSeconds)))
        return JsonObject().apply {
            addProperty("access-token", access)
            addProperty("id-token", id)
            addProperty("refresh-token", refresh)
            addProperty("user-id", account.userId)
            addProperty("email", user.str("email").orEmpty())
            addProperty("username", account.username)
            add("individual", JsonObject().apply { addProperty("id", account.individualId) })
            // The organizations an account serves as care team; a participant's own care organization
            // is not one of them (the participant app refuses accounts that have any).
            add("organizations", JsonArray().apply {
                if (user.str("account-type") == "provider") user.arr("organizations")?.forEach { add(it.asJsonObject.get("id")) }
            })
            addProperty("first-name", user.str("first-name").orEmpty())
            addProperty("last-name", user.str("last-name").orEmpty())
        }
    }

    private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    private fun sign(text: String) = b64(Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(text.toByteArray()))
    fun jwt(claims: JsonObject): String {
        val head = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val body = b64(claims.toString().toByteArray())
        return "$head.$body.${sign("$head.$body")}"
    }

    /** Accounts listed in the seed, made as a confirmed sign-up that agreed to every document. */
    fun seedAccount(entry: JsonObject) {
        val body = entry.deepCopy()
        body.addProperty("auto-confirm", true)
        // It agrees to every service document unless it names those it agreed to.
        if (!body.has("service-document-agreements")) body.add("service-document-agreements", JsonArray().apply {
            store.records("identity/service-documents").forEach { add(it.get("id")) } })
        // A seeded account may name its individual, so seeded records can belong to it.
        signUp(body, entry.str("individual-id"))
    }

    companion object {
        fun errorJson(e: ApiError) = JsonObject().apply {
            addProperty("status", e.status.toString()); addProperty("code", e.code); addProperty("detail", e.detail)
            e.meta?.let { add("meta", it) }
        }
    }
}
