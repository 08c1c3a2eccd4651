/*
 * Builds the details payload for an item-delete analytics event, copying device, locale, org and
 * user fields from a provider and adding the page, type and optional subtype passed by the caller.
 */
package com.melmenex.myhealth.models.analytics

data class ItemDeleteDetails(
    override val deviceModel: String,
    override val individualId: String?,
    override val locale: String,
    override val org: String?,
    override val osVersion: String,
    val page: String,
    val subtype: String?,
    val type: String,
    override val userId: String?
) : Details() {
    companion object {
        /**
         * Stores pageName as the page field; subtype stays null unless the caller passes one.
         */
        fun create(
            provider: EventDetailsProvider,
            type: String,
            pageName: String,
            subtype: String? = null
        ) =
            ItemDeleteDetails(
                deviceModel = provider.deviceModel,
                individualId = provider.individualId,
                locale = provider.locale,
                org = provider.org,
                osVersion = provider.osVersion,
                page = pageName,
                subtype = subtype,
                type = type,
                userId = provider.userId
            )
    }
}
