/*
 * Holds a care plan with title, status, optional creator names, goals and id-only references for
 * actions, medication statements and to-dos; every field defaults.
 */
package com.melmenex.myhealth.models.caredb

data class OrgCarePlan(
    val actions: List<OrgCarePlanReference> = emptyList(),
    val createdAt: String = "2021-07-27 13:14:15",
    val createdByFirstName: String? = null,
    val createdByLastName: String? = null,
    val goals: List<OrgCarePlanGoal> = emptyList(),
    val medicationStatements: List<OrgCarePlanReference> = emptyList(),
    val status: String = "active",
    val title: String = "",
    val todoEntries: List<OrgCarePlanReference> = emptyList()
)
