/*
 * Wraps BleDeviceConnectedDetails in the shared Event envelope at INFO level with message
 * BleDeviceConnected, taking app, company, flavor, league, timestamp and version from an
 * EventProvider.
 */
package com.melmenex.myhealth.models.analytics

data class BleDeviceConnectedEvent(
    override val app: String,
    override val company: String,
    val details: BleDeviceConnectedDetails,
    override val flavor: String,
    override val league: String,
    override val level: String = "INFO",
    override val message: String = "BleDeviceConnected",
    override val timestamp: String,
    override val traceId: String? = null,
    override val version: String
) : Event() {
    companion object {
        /**
         * Leaves traceId at its null default, so an event that needs a trace id must be built
         * through the constructor instead.
         */
        fun create(
            provider: EventProvider,
            details: BleDeviceConnectedDetails
        ): BleDeviceConnectedEvent {
            return BleDeviceConnectedEvent(
                app = provider.app,
                company = provider.company,
                details = details,
                flavor = provider.flavor,
                league = provider.league,
                timestamp = provider.timestamp,
                version = provider.version
            )
        }
    }
}
