/*
 * Wraps PageEnterDetails in an event with app, company, flavor, league, version and timestamp
 * fields; create reads all of them from one EventCompleteProvider, which also supplies the details
 * fields.
 */
package com.melmenex.myhealth.models.analytics

data class PageEnterEvent(
    override val app: String,
    override val company: String,
    val details: PageEnterDetails,
    override val flavor: String,
    override val league: String,
    override val level: String = "INFO",
    override val message: String = "PageEnter",
    override val timestamp: String,
    override val traceId: String? = null,
    override val version: String
): Event() {
    companion object {
        /**
         * Because the later arguments are named, level, message and traceId are skipped and keep
         * their defaults: INFO, PageEnter and null.
         */
        fun create(provider: EventCompleteProvider, pageName: String, internalName: String?, data: String? = null) = PageEnterEvent(
            provider.app, provider.company, PageEnterDetails.create(provider, pageName, internalName, data), provider.flavor, provider.league, timestamp = provider.timestamp, version = provider.version
        )
    }
}
