/*
 * Adapts KeyValueStore to SharedPreferences, using a fresh editor for each write.
 */
package app.prefs

import android.content.SharedPreferences

/**
 * [KeyValueStore] backed by a [SharedPreferences] file.
 */
class SharedPrefsStore(private val sharedPreferences: SharedPreferences) : KeyValueStore {

    /**
     * Missing keys read as false.
     */
    override fun getBoolean(key: String): Boolean = sharedPreferences.getBoolean(key, false)

    override fun putBoolean(key: String, value: Boolean) {
        // apply updates memory at once and writes to disk asynchronously, without reporting
        // failure.
        sharedPreferences.edit().putBoolean(key, value).apply()
    }

    override fun putString(key: String, value: String) {
        sharedPreferences.edit().putString(key, value).apply()
    }

    override fun clear() {
        sharedPreferences.edit().clear().apply()
    }

    override fun contains(key: String): Boolean = sharedPreferences.contains(key)

    override fun getString(key: String, default: String?): String? =
        sharedPreferences.getString(key, default)

    override fun remove(key: String) {
        sharedPreferences.edit().remove(key).apply()
    }
}
