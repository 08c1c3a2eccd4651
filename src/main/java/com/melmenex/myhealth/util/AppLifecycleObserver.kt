/*
 * Reacts to the lifecycle ON_START event. If a user is logged in, a coroutine asks DataManager to
 * send that user's devices. Then a local ForegroundEntered intent is broadcast, but only if
 * initBroadcastManager was called before. The coroutines run on the injected dispatcher with the
 * shared exceptionHandler, so uncaught failures are reported to Crashlytics instead of crashing
 * the app.
 */
package com.melmenex.myhealth.util

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.data.DataManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class AppLifecycleObserver(
    private val dataManager: DataManager,
    private val dispatcher: CoroutineDispatcher
) : LifecycleObserver, CoroutineScope {

    companion object

    // ----- private variables
    private var job: Job? = null
    private var broadcastManager: LocalBroadcastManager? = null

    override val coroutineContext: CoroutineContext
        get() {
            // job is never assigned in this class, so the context is the dispatcher plus
            // exceptionHandler, and launched coroutines have no parent job that could cancel them.
            val coroutineJob = job?.let { dispatcher + it } ?: dispatcher
            return coroutineJob + exceptionHandler
        }

    private fun registerFCMToken() {
        // ----- make sure a user is logged in
        if (!dataManager.nutritionService.isLoggedIn) {
            return
        }

        launch {
            val individualId = dataManager.nutritionService.individualId
            dataManager.sendUserDevices(individualId)
        }
    }

    // ----- public functions

    fun initBroadcastManager(context: Context) {
        broadcastManager = LocalBroadcastManager.getInstance(context)
    }

    // ----- lifecycle functions

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        registerFCMToken()
        // Without initBroadcastManager the manager is null and this broadcast is silently skipped.
        broadcastManager?.sendBroadcast(Intent("ForegroundEntered"))
    }
}
