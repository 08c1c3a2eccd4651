/*
 * Identifies the individual on an appointment by id, names and birth date string.
 */
package com.melmenex.myhealth.models.caredb

data class OrgAppointmentIndividualRef(
    val birthDate: String,
    val firstName: String,
    val id: String,
    val lastName: String
)
