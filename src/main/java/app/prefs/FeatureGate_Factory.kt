package app.prefs

import javax.inject.Provider

/** Builds a new FeatureGate from its providers on every get(). */
class FeatureGate_Factory(private val prefs: Provider<KeyValueStore>) : Provider<FeatureGate> {
    override fun get() = FeatureGate(prefs.get())

    companion object {
        @JvmStatic
        fun create(prefs: Provider<KeyValueStore>) = FeatureGate_Factory(prefs)
    }
}
