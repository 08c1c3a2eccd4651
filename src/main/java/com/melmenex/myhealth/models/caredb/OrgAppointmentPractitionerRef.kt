/*
 * Identifies an appointment's practitioner; only the email may be left null.
 */
package com.melmenex.myhealth.models.caredb

data class OrgAppointmentPractitionerRef(
    val displayName: String,
    val email: String? = null,
    val firstName: String,
    val id: String,
    val lastName: String
)
