/*
 * Pairs a care plan goal's description with its identifier string.
 */
package com.melmenex.myhealth.models.caredb

data class OrgCarePlanGoal(
    val description: String,
    val id: String
)
