/*
 * Builds the RedesignRejected analytics record, whose details hold only the CommonDetails made
 * from the provider. create fills every other required field straight from an
 * EventCompleteProvider.
 */
package com.melmenex.myhealth.models.analytics

data class RedesignRejectedEvent(
    override val app: String,
    override val company: String,
    val details: CommonDetails,
    override val flavor: String,
    override val league: String,
    override val level: String = "INFO",
    override val message: String = "RedesignRejected",
    override val timestamp: String,
    override val traceId: String? = null,
    override val version: String,
) : Event() {
    companion object {
        /**
         * Level and message are not passed, so they keep INFO and "RedesignRejected", and traceId
         * stays null.
         */
        fun create(provider: EventCompleteProvider): RedesignRejectedEvent =
            RedesignRejectedEvent(
                app = provider.app,
                company = provider.company,
                details = CommonDetails.create(provider),
                flavor = provider.flavor,
                league = provider.league,
                timestamp = provider.timestamp,
                version = provider.version,
            )
    }
}
