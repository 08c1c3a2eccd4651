/*
 * Device and user context for a link tap, filled by create from an EventDetailsProvider plus the
 * tapped URL.
 */
package com.melmenex.myhealth.models.analytics

data class LinkTapDetails(
    override val deviceModel: String,
    override val individualId: String?,
    override val locale: String,
    override val org: String?,
    override val osVersion: String,
    val url: String,
    override val userId: String?
) : Details() {
    companion object {
        /**
         * The nullable ids and org are copied as the provider gives them; url is the one value not
         * read from the provider.
         */
        fun create(provider: EventDetailsProvider, url: String) = LinkTapDetails(
            deviceModel = provider.deviceModel,
            individualId = provider.individualId,
            locale = provider.locale,
            org = provider.org,
            osVersion = provider.osVersion,
            url = url,
            userId = provider.userId
        )
    }
}
