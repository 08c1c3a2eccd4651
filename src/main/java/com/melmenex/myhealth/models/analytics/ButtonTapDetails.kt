/*
 * Builds the details payload for a button tap. It copies the device, locale, organisation and user
 * fields from a provider and adds the tap's name and page.
 */
package com.melmenex.myhealth.models.analytics

data class ButtonTapDetails(
    override val deviceModel: String,
    override val individualId: String?,
    override val locale: String,
    val name: String,
    override val org: String?,
    override val osVersion: String,
    val page: String,
    override val userId: String?
) : Details() {
    companion object {
        /**
         * Arguments are passed by position, so they must follow the constructor order. If the
         * same-typed strings name and page were swapped, the code would still compile without
         * warning.
         */
        fun create(
            provider: EventDetailsProvider,
            name: String,
            pageName: String
        ): ButtonTapDetails {
            return ButtonTapDetails(
                provider.deviceModel,
                provider.individualId,
                provider.locale,
                name,
                provider.org,
                provider.osVersion,
                pageName,
                provider.userId
            )
        }
    }
}
