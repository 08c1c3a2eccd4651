/*
 * Home feed entry typed "medication-scheduler" whose entryData holds a
 * HomeFeedMedicationScheduler; only entryData must be passed, since every overridden HomeFeedLog
 * field has a default.
 */
package com.melmenex.myhealth.models.showboat

class HomeFeedLogMedicationScheduler(
    val entryData: HomeFeedMedicationScheduler,
    override val entryId: String = "",
    override val entryTime: String = "",
    override val entryType: String = "medication-scheduler",
    override val individualId: String = "",
    override val lastModifiedTime: String = "",
    override val priority: Int = 0,
    override val visible: Boolean = true
) : HomeFeedLog()
