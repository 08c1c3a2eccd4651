/*
 * Assembles a complete button tap event from one provider. That provider supplies the envelope
 * fields and also feeds ButtonTapDetails.create to build the details.
 */
package com.melmenex.myhealth.models.analytics

data class ButtonTapEvent(
    override val app: String,
    override val company: String,
    val details: ButtonTapDetails,
    override val flavor: String,
    override val league: String,
    override val level: String = "INFO",
    override val message: String = "ButtonTap",
    override val timestamp: String,
    override val traceId: String? = null,
    override val version: String
) : Event () {
    companion object {
        /**
         * The provider must implement both EventProvider and EventDetailsProvider. Level, message
         * and traceId keep their defaults, so every event built here has level INFO, message
         * ButtonTap and no trace id.
         */
        fun create(provider: EventCompleteProvider, name: String, pageName: String): ButtonTapEvent {
            return ButtonTapEvent(
                app = provider.app,
                company = provider.company,
                details = ButtonTapDetails.create(provider, name, pageName),
                flavor = provider.flavor,
                league = provider.league,
                timestamp = provider.timestamp,
                version = provider.version
            )
        }
    }
}
