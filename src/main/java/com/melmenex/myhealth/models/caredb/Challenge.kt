/*
 * Immutable challenge record. Individual points and rank default to null, while both times are
 * nullable but must be passed.
 */
package com.melmenex.myhealth.models.caredb

data class Challenge(
    val description: String,
    val endTime: String?,
    val individualPoints: Int? = null,
    val isActive: Boolean,
    val name: String,
    val participantsCount: Int,
    val rank: Int? = null,
    val startTime: String?,
    val status: String,
)
