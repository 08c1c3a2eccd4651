/*
 * Organisation appointment payload whose only data is the appointment id.
 */
package com.melmenex.myhealth.models.courier

class NotificationDataOrgAppointment (
    // Appointment id
    val appointmentId: String

): NotificationData()
