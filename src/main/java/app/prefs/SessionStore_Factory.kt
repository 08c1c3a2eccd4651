package app.prefs

import javax.inject.Provider

/** Builds a new SessionStore from its providers on every get(). */
class SessionStore_Factory(private val prefs: Provider<KeyValueStore>, private val featurePrefs: Provider<KeyValueStore>) : Provider<SessionStore> {
    override fun get() = SessionStore(prefs.get(), featurePrefs.get())

    companion object {
        @JvmStatic
        fun create(prefs: Provider<KeyValueStore>, featurePrefs: Provider<KeyValueStore>) = SessionStore_Factory(prefs, featurePrefs)
    }
}
