package com.melmenex.myhealth.models.showboat

/** A collection of medication scheduler items that are displayed in the home feed. */
data class HomeFeedMedicationScheduler(
    val schedulers: List<HomeFeedMedicationSchedulerItem>
)
