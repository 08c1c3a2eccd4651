/*
 * Holds a contact's name and work phone, plus an organization id that defaults to empty.
 */
package com.melmenex.myhealth.models.caredb

data class IndividualContact(
    val name: String,
    val phoneWork: String,
    val organizationId: String = "",
)
