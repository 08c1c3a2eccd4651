/*
 * A shared coroutine exception handler that sends uncaught exceptions to Crashlytics. It skips
 * cancellations.
 */
package com.melmenex.myhealth.util

import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

val exceptionHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // kotlinx's CancellationException is an alias of this JVM class, so normal coroutine
        // cancellation is not reported.
        if (exception !is CancellationException)
        {
            FirebaseCrashlytics.getInstance().recordException(exception)
        }
    }
}
