/*
 * Builds a job-start analytics event from one provider, which also supplies the device fields for
 * its nested JobDetails.
 */
package com.melmenex.myhealth.models.analytics

data class JobStartEvent(

    override val app: String,
    override val company: String,
    val details: JobDetails,
    override val flavor: String,
    override val league: String,
    override val level: String = "INFO",
    override val message: String = "JobStart",
    override val timestamp: String,
    override val traceId: String? = null,
    override val version: String

) : Event() {
    companion object {
        /**
         * completed is not passed, so the details always report false; level, message and traceId
         * stay "INFO", "JobStart" and null.
         */
        fun create(
            provider: EventCompleteProvider,
            job: Job,
            context: String
        ) = JobStartEvent(
            app = provider.app,
            company = provider.company,
            details = JobDetails.create(provider, job, context),
            flavor = provider.flavor,
            league = provider.league,
            timestamp = provider.timestamp,
            version = provider.version
        )
    }

}
