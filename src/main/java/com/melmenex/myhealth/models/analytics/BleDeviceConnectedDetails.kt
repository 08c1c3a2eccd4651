/*
 * Pairs a connected device's address, name and type with device, locale, org and user context read
 * from an EventDetailsProvider, producing the details payload that BleDeviceConnectedEvent wraps.
 */
package com.melmenex.myhealth.models.analytics

data class BleDeviceConnectedDetails(
    val address: String,
    override val deviceModel: String,
    val name: String,
    override val individualId: String?,
    override val locale: String,
    override val org: String?,
    override val osVersion: String,
    val type: String,
    override val userId: String?
) : Details() {
    companion object {
        /**
         * Reads each provider property once, at call time; individualId, org and userId may be
         * null and are passed through unchanged.
         */
        fun create(
            provider: EventDetailsProvider,
            address: String,
            name: String,
            type: String
        ): BleDeviceConnectedDetails {
            return BleDeviceConnectedDetails(
                address = address,
                deviceModel = provider.deviceModel,
                name = name,
                individualId = provider.individualId,
                locale = provider.locale,
                org = provider.org,
                osVersion = provider.osVersion,
                type = type,
                userId = provider.userId
            )
        }
    }
}
