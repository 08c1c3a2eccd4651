/*
 * Describes one video call participant, with every field nullable and defaulting to null, so any
 * subset may be supplied. The companion holds fixed string values.
 */
package com.melmenex.myhealth.models.messaging

class VideoParticipant(
    val accountType: String? = null,
    val audioState: String? = null,
    val disconnected: Boolean? = null,
    val firstName: String? = null,
    val id: String? = null,
    val individualId: String? = null,
    val lastName: String? = null,
    val photo: String? = null,
    val status: String? = null
) {
    /**
     * These are plain string constants; no field in this class is compared against them here.
     */
    companion object {
        const val CONNECTED = "connected"
        const val DISCONNECTED = "disconnected"
        const val MUTED = "muted"
        const val PROVIDER = "provider"
        const val REGULAR = "regular"
        const val UNMUTED = "unmuted"
    }
}
