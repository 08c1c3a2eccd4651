/*
 * Builds an item-tap analytics event: it copies shared app fields from one provider and nests
 * tap-specific details built from that same provider.
 */
package com.melmenex.myhealth.models.analytics

data class ItemTapEvent(
    override val app: String,
    override val company: String,
    val details: ItemTapDetails,
    override val flavor: String,
    override val league: String,
    override val level: String = "INFO",
    override val message: String = "ItemTap",
    override val timestamp: String,
    override val traceId: String? = null,
    override val version: String
) : Event() {

    companion object {
        /**
         * Level, message and traceId keep their defaults, so every created event has "INFO",
         * "ItemTap" and a null traceId; the timestamp comes from the provider.
         */
        fun create (
            provider: EventCompleteProvider,
            type: String,
            pageName: String,
            elementId: String? = null,
            elementName: String? = null
        ) = ItemTapEvent(
            app = provider.app,
            company = provider.company,
            details = ItemTapDetails.create(
                provider, type, pageName, elementId, elementName
                ),
            flavor = provider.flavor,
            league = provider.league,
            timestamp = provider.timestamp,
            version = provider.version

        )
    }

}
