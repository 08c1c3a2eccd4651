/*
 * Builds a page update analytics record. create copies the shared fields from an
 * EventCompleteProvider and passes the page name, detail, error, cause and code on to
 * PageUpdateDetails.create. It then sets the level according to whether an error was given.
 */
package com.melmenex.myhealth.models.analytics

data class PageUpdateEvent(
    override val app: String,
    override val company: String,
    val details: PageUpdateDetails,
    override val flavor: String,
    override val league: String,
    override val level: String = "INFO",
    override val message: String = "PageUpdate",
    override val timestamp: String,
    override val traceId: String? = null,
    override val version: String,
) : Event() {
    companion object {
        /**
         * The level depends on error alone: create(p, "Home", null, cause = "x") still gives INFO,
         * and only a non-null error gives ERROR. The message keeps its "PageUpdate" default and
         * traceId stays null.
         */
        fun create(
            provider: EventCompleteProvider,
            pageName: String,
            detail: String?,
            error: String? = null,
            cause: String? = null,
            code: String? = null,
        ): PageUpdateEvent =
            PageUpdateEvent(
                app = provider.app,
                company = provider.company,
                details = PageUpdateDetails.create(provider, pageName, detail, error, cause, code),
                flavor = provider.flavor,
                league = provider.league,
                level = if (error == null) "INFO" else "ERROR",
                timestamp = provider.timestamp,
                version = provider.version,
            )
    }
}
