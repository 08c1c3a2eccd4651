/*
 * Immutable record of one participant's id, first and last names, and point total.
 */
package com.melmenex.myhealth.models.caredb

data class ChallengeParticipant(
    val individualFirstName: String,
    val individualId: String,
    val individualLastName: String,
    val points: Int,
)
