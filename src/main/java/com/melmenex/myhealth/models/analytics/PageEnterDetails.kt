/*
 * Holds one page-enter record: the page name, internal name and optional data, plus device, user
 * and locale fields that create copies from an EventDetailsProvider.
 */
package com.melmenex.myhealth.models.analytics

data class PageEnterDetails(
    val `data`: String?,
    override val deviceModel: String,
    override val individualId: String?,
    val internalName: String?,
    override val locale: String,
    val name: String,
    override val org: String?,
    override val osVersion: String,
    override val userId: String?
): Details() {
    companion object {
        /**
         * The pageName argument is stored as name, and data stays null when it is omitted.
         */
        fun create(provider: EventDetailsProvider, pageName: String, internalName: String?, data: String? = null) = PageEnterDetails(
            data, provider.deviceModel, provider.individualId, internalName, provider.locale, pageName, provider.org, provider.osVersion, provider.userId
        )
    }
}
