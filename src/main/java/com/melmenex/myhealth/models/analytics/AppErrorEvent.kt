/*
 * Builds the error-level analytics event: an EventProvider supplies app, company, flavor, league,
 * timestamp and version, and an AppErrorDetails carries the error payload.
 */
package com.melmenex.myhealth.models.analytics

data class AppErrorEvent(
    override val app: String,
    override val company: String,
    val details: AppErrorDetails,
    override val flavor: String,
    override val league: String,
    override val level: String = "ERROR",
    override val message: String = "AppError",
    override val timestamp: String,
    override val traceId: String? = null,
    override val version: String
) : Event() {
    companion object {
        /**
         * Leaves level, message and traceId at their defaults of ERROR, AppError and null, and
         * reads the timestamp from the provider at the moment create runs.
         */
        fun create(
            provider: EventProvider,
            details: AppErrorDetails
        ): AppErrorEvent {
            return AppErrorEvent(
                app = provider.app,
                company = provider.company,
                details = details,
                flavor = provider.flavor,
                league = provider.league,
                timestamp = provider.timestamp,
                version = provider.version
            )
        }
    }
}
