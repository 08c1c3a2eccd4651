/*
 * A Timber tree that drops verbose, debug and info logs. Warnings, errors and asserts go to
 * Crashlytics as "W/" or "E/" log lines or as recorded exceptions, depending on the priority and
 * on whether a throwable is given.
 */
package com.melmenex.myhealth.util

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

class CrashlyticsLogTree : Timber.Tree() {

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO)
        {
            return
        }

        val crashlytics = FirebaseCrashlytics.getInstance()
        // A null tag becomes empty, giving lines like "W/ message".
        val preface = tag ?: ""

        when {
            // With a throwable, a warning logs only its message and an error or assert records
            // only the throwable.
            t != null -> when {
                priority == Log.WARN -> crashlytics.log("W/$preface $message")
                priority == Log.ERROR || priority == Log.ASSERT -> crashlytics.recordException(t)
            }
            else -> when {
                // Without a throwable only ERROR gets the E/ prefix, and ASSERT falls through to
                // W/ along with WARN.
                priority == Log.ERROR -> crashlytics.log("E/$preface $message")
                else -> crashlytics.log("W/$preface $message")
            }
        }
    }
}
