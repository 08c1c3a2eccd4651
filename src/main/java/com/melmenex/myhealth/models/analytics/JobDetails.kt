/*
 * Holds job analytics details: device and user fields come from a provider, while job and context
 * come from the caller.
 */
package com.melmenex.myhealth.models.analytics

data class JobDetails (
    val context: String,
    val completed: Boolean = false,
    override val deviceModel: String,
    override val individualId: String?,
    val job: String,
    override val locale: String,
    override val org: String?,
    override val osVersion: String,
    override val userId: String?
    ) : Details() {
    companion object {
        /**
         * Arguments are positional, so they must follow constructor order; job becomes its enum
         * name, e.g. "SnoozeMedicationReminder".
         */
        fun create(
            provider: EventDetailsProvider,
            job: Job,
            context: String,
            completed: Boolean = false
        ) = JobDetails(
            context,
            completed,
            provider.deviceModel,
            provider.individualId,
            job.name,
            provider.locale,
            provider.org,
            provider.osVersion,
            provider.userId
        )
    }
}
