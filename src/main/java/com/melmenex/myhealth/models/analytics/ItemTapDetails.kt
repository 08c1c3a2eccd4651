/*
 * Builds the details payload for an item-tap analytics event, combining device, locale, org and
 * user fields read from a provider with the caller's page, type, subtype and button.
 */
package com.melmenex.myhealth.models.analytics

data class ItemTapDetails(
    val button: String?,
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
         * Button and subtype stay null when omitted; pageName is stored as page, and every other
         * field is copied from provider.
         */
        fun create(
            provider: EventDetailsProvider,
            type: String,
            pageName: String,
            subtype: String? = null,
            button: String? = null
        ) =
            ItemTapDetails(
                button = button,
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
