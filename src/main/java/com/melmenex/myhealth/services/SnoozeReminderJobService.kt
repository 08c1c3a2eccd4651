/*
 * Runs a medication-reminder snooze as a JobScheduler job. scheduleSnooze queues a job keyed by
 * the scheduler id and carries that id in its extras. onStartJob reads the id back, records a
 * JobStart and launches snooze, which calls the CareDb API and records a JobStop with the outcome
 * before jobFinished releases the job. onStopJob records a failed JobStop when the system ends the
 * job early.
 */
package com.melmenex.myhealth.services

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import app.api.CareDbApi
import app.jobs.BaseJobService
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Job
import com.melmenex.myhealth.models.analytics.JobStart
import com.melmenex.myhealth.models.analytics.JobStop
import com.melmenex.myhealth.models.caredb.MedicationSchedulerSnoozeReminderRequest
import kotlinx.coroutines.launch
import app.network.ApiProvider

class SnoozeReminderJobService: BaseJobService() {
    /**
     * This holds the parameters of the most recent onStartJob call.
     */
    var jobParameters: JobParameters? = null
        private set
    override fun getFallbackJob(): Job {
        return Job.SnoozeMedicationReminder
    }
    /**
     * These getters walk dataManager, sessionStore and careDbApi through safe calls, so any null
     * link yields null.
     */
    private val apiService: CareDbApi? get() = melmenexSessionStore?.careDbApi
    private val melmenexSessionStore: ApiProvider? get() = dataManager?.sessionStore

    /**
     * Awaits the API call inside runCatching, so an exception is recorded as ApiError followed by
     * a failed JobStop rather than thrown.
     */
    private suspend fun snooze(schedulerId: String) {
        runCatching {
            apiService?.snoozeMedicationScheduler(
                schedulerId,
                MedicationSchedulerSnoozeReminderRequest()
            )?.await()
        }.onSuccess {
            recordEvent(JobStop(schedulerId, true))
            logDebug("Snoozing of $schedulerId succeeded")
        }.onFailure { e ->
            logDebug("Snoozing of $schedulerId failed")
            recordEvent(ApiError(e))
            recordEvent(JobStop(schedulerId, false))
        }
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        logDebug("onJobStart() called")
        jobParameters = params

        // True while the snooze request runs: the job stays alive until jobFinished is called once
        // snooze() returns.
        return params?.extras?.getString("com.melmenex.myhealth.services.schedulerId")?.let { schedulerId ->
            logDebug("Snoozing reminder for $schedulerId")
            recordEvent(JobStart(schedulerId))
            launch {
                snooze(schedulerId)
                // false: the job is not rescheduled, whether the snooze succeeded or failed.
                jobFinished(params, false)
            }
            true
        } ?: false
    }

    override fun onStopJob(parameters: JobParameters?): Boolean {
        logDebug("onJobStop() called")
        parameters?.extras?.getString("com.melmenex.myhealth.services.schedulerId")?.let { schedulerId ->
            logDebug("Snoozing of $schedulerId ended prematurely")
            recordEvent(JobStop(schedulerId, false))
        }

        // Returning false asks the system not to reschedule the interrupted job.
        return false
    }

    companion object {
        fun scheduleSnooze(context: Context, schedulerId: String): Boolean {
            // The hash of the scheduler id is the job id, so scheduling the same scheduler again
            // replaces its pending job; distinct ids with equal hashes also share one job.
            val jobId = schedulerId.hashCode()

            // No minimum delay, any network and a 3000 ms override deadline, so the job runs
            // within about three seconds even if its network constraint is not met.
            val jobInfo = JobInfo.Builder(jobId, ComponentName(context, SnoozeReminderJobService::class.java))
                .setMinimumLatency(0)
                .setOverrideDeadline(3000)
                .setRequiresCharging(false)
                .setRequiresDeviceIdle(false)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(PersistableBundle().apply {
                    putString("com.melmenex.myhealth.services.schedulerId", schedulerId)
                })
                .build()

            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as? JobScheduler

            // True only if a JobScheduler was obtained and it accepted the job.
            return (jobScheduler?.schedule(jobInfo) == JobScheduler.RESULT_SUCCESS)
        }
    }
}
