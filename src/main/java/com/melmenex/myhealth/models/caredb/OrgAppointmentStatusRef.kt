/*
 * Describes an appointment status by id and display text, plus a voidsAppointment flag.
 */
package com.melmenex.myhealth.models.caredb

data class OrgAppointmentStatusRef(
    val display: String,
    val id: String,
    val voidsAppointment: Boolean
)
