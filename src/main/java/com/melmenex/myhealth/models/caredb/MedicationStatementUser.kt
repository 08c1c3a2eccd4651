/*
 * A user on a statement; strings default to empty, except individualId, which defaults to null.
 */
package com.melmenex.myhealth.models.caredb

data class MedicationStatementUser(
    val email: String = "",
    val emailVerified: String = "",
    val firstName: String = "",
    val id: String = "",
    val individualId: String? = null,
    val lastName: String = ""
)
