package app.prefs

import com.melmenex.myhealth.models.user.UserRecord

/**
 * Authentication and user-session state (tokens, current individual, organizations, cached
 * profile fields, startup-flow flags).
 */
interface SessionRepository {

    /** Whether the access token, refresh token and primary individual id are all stored. */
    val isLoggedIn: Boolean

    /** The current individual id, falling back to the primary individual id. */
    val individualId: String

    /** Whether the [key] flag was set. */
    fun isFlagSet(key: PrefKey): Boolean

    /** Sets/clears a boolean flag. */
    fun setFlag(key: PrefKey, value: Boolean)

    /** Reads a string value, or [default] if unset. */
    fun getString(key: PrefKey, default: String): String

    /** Reads a string value, or null if unset. */
    fun getStringOrNull(key: PrefKey): String?

    fun setString(key: PrefKey, value: String)

    /** Reads a comma-separated list value, or an empty list if unset. */
    fun getStringList(key: PrefKey): List<String>

    /**
     * Stored as one comma-joined string. An item containing a comma comes back as several items,
     * and an empty list reads back as a single empty string.
     */
    fun setStringList(key: PrefKey, value: List<String>)

    /**
     * Removes the entry entirely, so isLoggedIn and other presence checks treat it as absent.
     */
    fun clearKey(key: PrefKey)

    /** The cached user info, or null if unset/unparseable. */
    fun getUserRecord(): UserRecord?

    fun setUserRecord(key: PrefKey, value: UserRecord)

    /** True when the current individual is the primary one. */
    fun isSameIndividual(): Boolean

    /** Whether the access token carries the messaging feature. */
    fun isMessagingEnabled(): Boolean

    /**
     * Whether the stored base URL is the CI/CD one; [cicdByDefault] picks the URL assumed when
     * none is stored.
     */
    fun isCicdBaseUrl(cicdByDefault: Boolean): Boolean

    /** Clears all session state. */
    fun clearSession()
}
