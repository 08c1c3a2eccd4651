/*
 * Holds an appointment type reference as a display string and identifier.
 */
package com.melmenex.myhealth.models.caredb

data class OrgAppointmentTypeRef(
    val display: String,
    val id: String
)
