/*
 * Respond payload with a scheduler id, a status and takenAt, all required strings.
 */
package com.melmenex.myhealth.models.showboat

data class HomeFeedLogRespondRequestMedicationScheduler(
    val schedulerId: String,
    val status: String,
    val takenAt: String
) : HomeFeedLogRespondRequest()
