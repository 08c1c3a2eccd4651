/*
 * Forwards a medication action as a response to the given log through the presenter.
 */
package home

import com.melmenex.myhealth.models.showboat.HomeFeedLogRespondRequestMedicationScheduler

internal suspend fun medicationActionCoroutine(presenter: HomePresenterImpl, logId: String, data: HomeFeedLogRespondRequestMedicationScheduler) {
    presenter.callRespondToLog(logId, data)
}
