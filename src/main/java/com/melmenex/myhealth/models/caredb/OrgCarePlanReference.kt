/*
 * Wraps just an identifier, used by care plans to reference entries.
 */
package com.melmenex.myhealth.models.caredb

data class OrgCarePlanReference(
    val id: String
)
