/*
 * Holds one scheduler id and is not a NotificationData subtype.
 */
package com.melmenex.myhealth.models.courier

class NotificationDataMedicationScheduler (
    // Scheduler id
    val id: String

)
