/*
 * Channel names are String constants in a companion, so callers read NotificationType.SMS without
 * creating an instance.
 */
package com.melmenex.myhealth.models.courier

@Suppress("unused")
class NotificationType {
    companion object {
        // Mobile push
        const val MOBILE = "mobile"

        // SMS
        const val SMS = "sms"

        // Email
        const val EMAIL = "email"

        // Web
        const val WEB = "web"
    }
}
