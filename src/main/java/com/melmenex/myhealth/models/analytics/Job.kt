/*
 * Lists job kinds; JobDetails records the chosen constant by name.
 */
package com.melmenex.myhealth.models.analytics

enum class Job {
    SnoozeMedicationReminder
}
