/*
 * Builds a complete item-delete analytics event: app, company, flavor, league, timestamp and
 * version come from one provider, and the same provider also fills the nested ItemDeleteDetails.
 */
package com.melmenex.myhealth.models.analytics

data class ItemDeleteEvent(
    override val app: String,
    override val company: String,
    val details: ItemDeleteDetails,
    override val flavor: String,
    override val league: String,
    override val level: String = "INFO",
    override val message: String = "ItemDelete",
    override val timestamp: String,
    override val traceId: String? = null,
    override val version: String,
) : Event() {
    companion object {
        /**
         * Leaves level as INFO, message as ItemDelete and traceId null; because provider is passed
         * to ItemDeleteDetails.create, an EventCompleteProvider must also serve as an
         * EventDetailsProvider.
         */
        fun create(
            provider: EventCompleteProvider,
            type: String,
            pageName: String,
            subtype: String? = null
        ) =
            ItemDeleteEvent(
                app = provider.app,
                company = provider.company,
                details = ItemDeleteDetails.create(
                    provider = provider,
                    type = type,
                    pageName = pageName,
                    subtype = subtype
                ),
                flavor = provider.flavor,
                league = provider.league,
                timestamp = provider.timestamp,
                version = provider.version
            )
    }

}
