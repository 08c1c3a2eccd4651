/*
 * Forwards each CrashReporter call unchanged to the given Crashlytics instance. The boolean key
 * uses the setCustomKey overload for booleans.
 */
package app.analytics

import com.google.firebase.crashlytics.FirebaseCrashlytics

/** [CrashReporter] on Firebase Crashlytics. */
class FirebaseCrashReporter(private val crashlytics: FirebaseCrashlytics) : CrashReporter {
    override fun setUserId(userId: String) = crashlytics.setUserId(userId)
    override fun setCustomBooleanKey(key: String, value: Boolean) = crashlytics.setCustomKey(key, value)
    override fun log(message: String) = crashlytics.log(message)
}
