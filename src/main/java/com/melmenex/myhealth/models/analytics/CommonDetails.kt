/*
 * Builds the shared details payload by copying the six device, locale, organisation and user
 * fields from a provider. It adds no event-specific fields.
 */
package com.melmenex.myhealth.models.analytics

data class CommonDetails(
    override val deviceModel: String,
    override val individualId: String?,
    override val locale: String,
    override val org: String?,
    override val osVersion: String,
    override val userId: String?
) : Details() {
    companion object {
        fun create(
            provider: EventDetailsProvider
        ): CommonDetails {
            // Arguments are positional and must follow the constructor order.
            return CommonDetails(
                provider.deviceModel,
                provider.individualId,
                provider.locale,
                provider.org,
                provider.osVersion,
                provider.userId
            )
        }
    }
}
