/*
 * Medication reminder payload; the schedulers value is kept as a single String.
 */
package com.melmenex.myhealth.models.courier

class NotificationDataMedicationReminder (
    // Schedulers
    val schedulers: String

): NotificationData()
