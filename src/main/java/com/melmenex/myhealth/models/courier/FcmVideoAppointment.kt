/*
 * Payload with title and body plus optional video appointment data.
 */
package com.melmenex.myhealth.models.courier

class FcmVideoAppointment(override val body: String, val data: NotificationDataVideoAppointment?, override val title: String) : Fcm()
