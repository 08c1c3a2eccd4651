package app.prefs

/** Resolves feature flags from [KeyValueStore] entries written from the access token's features. */
class FeatureGate(
    private val prefs: KeyValueStore,
) : FeatureChecker {

    override fun isEnabled(feature: Feature): Boolean {
        // The DEV flag enables every feature, and unset keys read as false.
        return prefs.getBoolean(feature.label) || prefs.getBoolean(Feature.DEV.label)
    }
}
