/*
 * Builds the analytics record for a stopped job: create copies app-level fields from one provider
 * and passes that same provider, with the job, context and complete flag, to JobDetails.create.
 */
package com.melmenex.myhealth.models.analytics

data class JobStopEvent(
    override val app: String,
    override val company: String,
    val details: JobDetails,
    override val flavor: String,
    override val league: String,
    override val level: String = "INFO",
    override val message: String = "JobStop",
    override val timestamp: String,
    override val traceId: String? = null,
    override val version: String
) : Event() {
    companion object {
        /**
         * Level, message and traceId keep their defaults here, so every event built this way is
         * INFO, JobStop, with no trace id.
         */
        fun create(provider: EventCompleteProvider, job: Job, context: String, complete: Boolean) = JobStopEvent(
            app = provider.app,
            company = provider.company,
            details = JobDetails.create(provider, job, context, complete),
            flavor = provider.flavor,
            league = provider.league,
            version = provider.version,
            timestamp = provider.timestamp
        )
    }
}
