package com.melmenex.myhealth.models.showboat

/** The data used when rendering a medication scheduler item within the home feed. */
data class HomeFeedMedicationSchedulerItem(
    val medicationStatement: HomeFeedMedicationStatement,
    val nextDueAt: String,
    val recurrence: String,
    val schedulerId: String,
    val takens: List<HomeFeedMedicationTaken>
)
