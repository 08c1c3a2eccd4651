/*
 * Payload pairing title and body with optional action reminder data that has no fields.
 */
package com.melmenex.myhealth.models.courier

class FcmActionReminder(override val body: String, val data: NotificationDataActionReminder?, override val title: String) : Fcm()
