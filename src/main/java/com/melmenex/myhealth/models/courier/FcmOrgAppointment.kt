/*
 * Payload with title and body plus optional NotificationDataOrgAppointment data.
 */
package com.melmenex.myhealth.models.courier

class FcmOrgAppointment(override val body: String, val data: NotificationDataOrgAppointment?, override val title: String) : Fcm()
