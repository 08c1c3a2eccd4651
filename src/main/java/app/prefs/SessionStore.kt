/*
 * Keeps session values in one store under PrefKey strings, and copies the feature list from the
 * access token into a second store. Inside this class, writing ACCESS_TOKEN through setString is
 * the only way the feature store is refreshed, and isMessagingEnabled reads it back through
 * FeatureGate. clearSession removes only SESSION_KEYS, so presentation flags and the feature store
 * survive it.
 */
package app.prefs

import com.melmenex.myhealth.models.user.UserRecord
import com.melmenex.myhealth.util.fromJson
import com.melmenex.myhealth.util.parseAccessToken
import com.melmenex.myhealth.util.toJson

/**
 * [SessionRepository] backed by [prefs]; [featurePrefs] receives the feature flags carried by
 * the access token.
 */
class SessionStore(
    private val prefs: KeyValueStore,
    private val featurePrefs: KeyValueStore
) : SessionRepository {

    /**
     * Only presence is checked, so an empty stored token still counts as logged in.
     */
    override val isLoggedIn: Boolean
        get() = prefs.contains(PrefKey.ACCESS_TOKEN.key)
                && prefs.contains(PrefKey.REFRESH_TOKEN.key)
                && prefs.contains(PrefKey.PRIMARY_INDIVIDUAL_ID.key)

    /**
     * An empty current id counts as unset: with currentIndividualId "" and individualId "p1" the
     * result is "p1", and with neither stored it is "".
     */
    override val individualId: String
        get() = getString(PrefKey.CURRENT_INDIVIDUAL_ID, "").takeIf { it.isNotEmpty() }
            ?: getString(PrefKey.PRIMARY_INDIVIDUAL_ID, "")

    override fun isFlagSet(key: PrefKey): Boolean = prefs.getBoolean(key.key)

    override fun setFlag(key: PrefKey, value: Boolean) {
        prefs.putBoolean(key.key, value)
    }

    override fun getString(key: PrefKey, default: String): String =
        prefs.getString(key.key, default) ?: default

    override fun getStringOrNull(key: PrefKey): String? = prefs.getString(key.key)

    override fun setString(key: PrefKey, value: String) {
        prefs.putString(key.key, value)
        // The raw token is always saved, but the feature store changes only when parseAccessToken
        // returns a model; if it returns null, the old features stay.
        if (key == PrefKey.ACCESS_TOKEN) {
            val model = parseAccessToken(value)
            if (model != null) {
                // Clearing first drops any feature missing from the new token.
                featurePrefs.clear()
                model.features.forEach { featurePrefs.putBoolean(it, true) }
            }
        }
    }

    /**
     * split keeps empty pieces, so a list saved as empty reads back as [""], and any value
     * containing a comma comes back split apart.
     */
    override fun getStringList(key: PrefKey): List<String> =
        prefs.getString(key.key)?.split(",") ?: emptyList()

    override fun setStringList(key: PrefKey, value: List<String>) {
        prefs.putString(key.key, value.joinToString(","))
    }

    override fun clearKey(key: PrefKey) = prefs.remove(key.key)

    override fun getUserRecord(): UserRecord? {
        val json = getStringOrNull(PrefKey.USER_INFO) ?: return null
        return try {
            fromJson(json, UserRecord::class.java) as UserRecord
        } catch (e: Exception) {
            null // unparseable cached value -> treat as absent
        }
    }

    /**
     * key picks where the JSON goes, but getUserRecord reads only USER_INFO.
     */
    override fun setUserRecord(key: PrefKey, value: UserRecord) {
        prefs.putString(key.key, toJson(value, UserRecord::class.java))
    }

    /**
     * Both sides default to "", so this is true when neither id is stored.
     */
    override fun isSameIndividual(): Boolean =
        getString(PrefKey.PRIMARY_INDIVIDUAL_ID, "") ==
                getString(PrefKey.CURRENT_INDIVIDUAL_ID, "")

    override fun isMessagingEnabled(): Boolean = FeatureGate(featurePrefs).isEnabled(Feature.MESSAGING)

    /**
     * cicdByDefault matters only when no base URL is stored. A stored URL must match exactly, so a
     * trailing slash gives false.
     */
    override fun isCicdBaseUrl(cicdByDefault: Boolean): Boolean {
        val url = if (cicdByDefault) {
            "https://api-cicd.service.example"
        } else {
            "https://api.service.example"
        }
        return getString(PrefKey.BASE_URL, url) == "https://api-cicd.service.example"
    }

    override fun clearSession() {
        SESSION_KEYS.forEach { prefs.remove(it.key) }
    }

    companion object {
        /** Session-state keys cleared by [clearSession]. */
        private val SESSION_KEYS = arrayOf(
            PrefKey.ACCESS_TOKEN,
            PrefKey.CURRENT_DATA_SOURCE,
            PrefKey.CURRENT_INDIVIDUAL_ID,
            PrefKey.FIRST_NAME,
            PrefKey.LAST_NAME,
            PrefKey.ORGANIZATIONS,
            PrefKey.PRIMARY_INDIVIDUAL_ID,
            PrefKey.PROFILE_PHOTO,
            PrefKey.REFRESH_TOKEN,
            PrefKey.ROOTED_WARNING,
            PrefKey.USER_DEVICE_ID,
            PrefKey.USER_ID,
            PrefKey.USER_INFO,
        )
    }
}
