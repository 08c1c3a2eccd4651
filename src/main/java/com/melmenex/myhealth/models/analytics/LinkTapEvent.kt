/*
 * Wraps a link tap for analytics: create copies app fields from an EventCompleteProvider and hands
 * the same provider to LinkTapDetails.create, so it must also be usable as an
 * EventDetailsProvider.
 */
package com.melmenex.myhealth.models.analytics

data class LinkTapEvent(
    override val app: String,
    override val company: String,
    val details: LinkTapDetails,
    override val flavor: String,
    override val league: String,
    override val level: String = "INFO",
    override val message: String = "LinkTap",
    override val timestamp: String,
    override val traceId: String? = null,
    override val version: String
) : Event() {
    companion object {
        /**
         * Level, message and traceId are left at their defaults: INFO, LinkTap and null.
         */
        fun create(provider: EventCompleteProvider, url: String) = LinkTapEvent(
            app = provider.app,
            company = provider.company,
            details = LinkTapDetails.create(provider, url),
            flavor = provider.flavor,
            league = provider.league,
            version = provider.version,
            timestamp = provider.timestamp
        )
    }
}
