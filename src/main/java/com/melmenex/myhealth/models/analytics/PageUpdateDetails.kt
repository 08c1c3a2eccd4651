/*
 * Holds one page-update record, with the same fields as PageEnterDetails plus errorCode and
 * updateCode, both plain strings; create copies the device and user fields from an
 * EventDetailsProvider.
 */
package com.melmenex.myhealth.models.analytics

data class PageUpdateDetails(
    val `data`: String?,
    override val deviceModel: String,
    val errorCode: String?,
    override val individualId: String?,
    val internalName: String?,
    override val locale: String,
    val name: String,
    override val org: String?,
    override val osVersion: String,
    val updateCode: String?,
    override val userId: String?
) : Details() {
    companion object {
        /**
         * Only provider, pageName and internalName are required, and pageName is stored as name;
         * errorCode, updateCode and data default to null. Here updateCode is a String, not the
         * PageUpdateCode enum that PageUpdate uses.
         */
        fun create(
            provider: EventDetailsProvider,
            pageName: String,
            internalName: String?,
            errorCode: String? = null,
            updateCode: String? = null,
            data: String? = null
        ) = PageUpdateDetails(
            data, provider.deviceModel, errorCode, provider.individualId, internalName, provider.locale, pageName, provider.org, provider.osVersion, updateCode, provider.userId
        )
    }
}
