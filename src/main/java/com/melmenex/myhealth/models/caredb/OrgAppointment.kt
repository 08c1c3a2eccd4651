/*
 * Holds one appointment record, nesting the individual and practitioner as required references and
 * the status and type as optional ones. All times stay unparsed strings. The creator, last
 * modifier and video channel fields default to null.
 */
package com.melmenex.myhealth.models.caredb

data class OrgAppointment(
    val comment: String,
    val createdAt: String,
    val createdBy: String? = null,
    val description: String,
    val endTime: String,
    val externalId: String,
    val individual: OrgAppointmentIndividualRef,
    val lastModifiedAt: String,
    val lastModifiedBy: String? = null,
    val location: String,
    val patientInstruction: String,
    val practitioner: OrgAppointmentPractitionerRef,
    val startTime: String,
    val status: OrgAppointmentStatusRef? = null,
    val type: OrgAppointmentTypeRef? = null,
    val videoChannelId: String? = null,
    val videoChannelJoinStart: String? = null
)
