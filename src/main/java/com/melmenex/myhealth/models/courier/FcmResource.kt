/*
 * Payload with title and body plus optional resource data.
 */
package com.melmenex.myhealth.models.courier

class FcmResource(override val body: String, val data: NotificationDataResource?, override val title: String) : Fcm()
