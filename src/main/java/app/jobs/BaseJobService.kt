/*
 * Base for Android job services that runs coroutines on the main dispatcher under one parent job
 * and reaches the app's dependency graph through the Application to report analytics. recordEvent
 * checks the event's subtype in order, sends it to the tracker in a launched coroutine, and
 * returns. For job start and stop events without a job of their own, the subclass supplies one.
 */
package app.jobs

import app.analytics.AnalyticsTracker
import android.app.Application
import android.app.job.JobService
import app.api.toErrorResponse
import com.melmenex.myhealth.MelmenexApp
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.AppError
import com.melmenex.myhealth.models.analytics.EventData
import com.melmenex.myhealth.models.analytics.Job
import com.melmenex.myhealth.models.analytics.JobStart
import com.melmenex.myhealth.models.analytics.JobStop
import app.data.DataManager
import app.di.AppComponent
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger

abstract class BaseJobService : JobService(), CoroutineScope {
    /**
     * Parent of every coroutine launched in recordEvent, since it is part of coroutineContext.
     */
    private val job = kotlinx.coroutines.Job()

    // Used when a JobStart/JobStop event carries no job of its own
    abstract fun getFallbackJob(): Job

    /**
     * Launched recorder calls start on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private val app: MelmenexApp?
        get() {
            val application: Application = application
            // A safe cast, so an Application that is not MelmenexApp yields null here, making every
            // accessor below null and every recorder call a no-op.
            return application as? MelmenexApp
        }

    protected fun logDebug(message: String) {
        Logger.d("MELMENEX_DEBUG: $message")
    }

    /**
     * Read again on each access through app and daggerComponent; nothing is cached.
     */
    protected val dataManager: DataManager? get() = appComponent?.getDataManager()

    protected val appComponent: AppComponent? get() = app?.daggerComponent

    protected val eventRecorder: AnalyticsTracker? get() = appComponent?.getAnalyticsTracker()

    protected fun recordEvent(data: EventData) {
        // Read once so each branch uses the same tracker; if null, the launched blocks do nothing
        // but debug logging still runs.
        val recorder = eventRecorder

        if (data is ApiError) {
            // Only the first parsed error is logged, and nothing is logged here if parsing yields
            // null.
            data.err.toErrorResponse(true)?.errors?.getOrNull(0)?.let { err ->
                logDebug("ApiError(${err.status}): [${err.code}] - ${err.detail}")
            }

            launch { recorder?.recordApiError(data.err) }

            // The raw error is logged whether or not parsing succeeded.
            logDebug(data.err.toString())
            return
        }

        if (data is AppError) {
            launch {
                recorder?.recordAppError(
                    code = data.code,
                    detail = data.detail,
                )
            }

            return
        }

        if (data is JobStart) {
            // The fallback is chosen before launching, on the caller's thread.
            val job = data.job ?: getFallbackJob()
            launch {
                recorder?.trackJobStart(
                    job = job,
                    context = data.context,
                )
            }
            return
        }

        // EventData of any other type matches no branch and is ignored.
        if (data is JobStop) {
            val job = data.job ?: getFallbackJob()
            launch {
                recorder?.trackJobStop(
                    job = job,
                    context = data.context,
                    completed = data.completed,
                )
            }
            return
        }
    }
}
