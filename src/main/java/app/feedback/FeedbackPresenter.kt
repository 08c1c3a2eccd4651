/*
 * Sends feedback text as a "feedback-comments" post record through the session identity service,
 * in a coroutine started by submitFeedback. attach stores the view and an optional custom success
 * message. On success the view shows that message, or the localized thanks text when it is null.
 * On failure the view closes and an ApiError event is recorded.
 */
package app.feedback

import app.data.DataManager
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.common.PostRecord
import com.melmenex.myhealth.models.common.PostRequest
import com.melmenex.myhealth.models.identity.PostFeedbackComment
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.launchWithSelf
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher

class FeedbackPresenter(
        dataManager: DataManager,
        i18n: Localizer,
        executionContext: CoroutineDispatcher)
    : BasePresenter<FeedbackView>(dataManager, i18n, executionContext),
        FeedbackPresenterContract
{

    override fun attach(view: FeedbackView, sentMessage: String?) {
        this.view = view
        this.sentMessage = sentMessage
    }

    // Read once, when the presenter is constructed.
    val identity = dataManager.sessionStore.identity

    var sentMessage: String? = null

    override fun submitFeedback(feedback: String) {
        launchWithSelf { sendFeedback(feedback) }
    }

    private suspend fun sendFeedback(feedback: String) {
        val patientId = prefs.individualId
        val comment = PostFeedbackComment(feedback, "", patientId)
        val record = PostRecord("feedback-comments", comment)
        val request = PostRequest(record)

        // runCatching captures any exception from the call or from await, so a failure reaches the
        // branch below instead of leaving the coroutine.
        val result = runCatching { identity.createFeedbackComment(request).await() }

        if (result.isSuccess) {
            // A non-null sentMessage is shown as the message. Otherwise the localized thanks text is
            // shown.
            view?.showMessage(sentMessage ?: localize(R.string.thanksForSubmittingFeedback))
        }

        // Exactly one of the success and failure branches runs for a given result.
        result.exceptionOrNull()?.let {
            error ->
                view?.close()
                recordEvent(ApiError(error))
        }

    }
}
