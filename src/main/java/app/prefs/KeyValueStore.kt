package app.prefs

/**
 * Minimal boolean/string key-value persistence.
 */
interface KeyValueStore {
    fun getBoolean(key: String): Boolean
    fun putBoolean(key: String, value: Boolean)
    fun putString(key: String, value: String)
    /**
     * Removes every key; SessionStore uses this to replace the whole feature-flag set at once.
     */
    fun clear()

    /** Whether [key] has any stored value (string or boolean). */
    fun contains(key: String): Boolean

    /** Reads a stored string, or [default] (null when omitted) if unset. */
    fun getString(key: String, default: String? = null): String?

    /** Removes [key] entirely. */
    fun remove(key: String)
}
