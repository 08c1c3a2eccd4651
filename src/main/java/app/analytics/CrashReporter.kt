package app.analytics

/**
 * Crash reports: who the user is, custom keys, and a trail of log lines sent with a crash.
 */
interface CrashReporter {
    fun setUserId(userId: String)
    fun setCustomBooleanKey(key: String, value: Boolean)
    fun log(message: String)
}
