/*
 * Group of individuals and leaders, kept both as id lists and as full objects, with a separately
 * stored count that nothing here keeps in step; only lastModifiedTime is optional.
 */
package com.melmenex.myhealth.models.individualgroups

class IndividualGroup(
        val individualIds: List<String>,
        val individuals: List<Individual>,
        val individualsCount: Int,
        val isActive: Boolean,
        val lastModifiedTime: String? = null,
        val leaderIds: List<String>,
        val leaders: List<Leader>,
        val name: String,
        val organizationId: String,
        val type: String
)
