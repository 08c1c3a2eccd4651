/*
 * Loads the participant's help documents into a list it owns and feeds them to both the help
 * center screen and its row adapter. Each attach launches a new load and shows or hides the
 * feedback card by feature flag; row clicks open the clicked document's URL.
 */
package helpcenter

import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.models.showboat.HelpDoc
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.centivo.participant.R
import app.data.DataManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import app.ui.list.ItemPresenter
import app.prefs.Feature
import app.prefs.FeatureChecker

class HelpCenterPresenter(dataManager: DataManager,
                          private val features: FeatureChecker,
                          i18n: Localizer,
                          dispatcher: CoroutineDispatcher)
    : BasePresenter<HelpCenterView>(dataManager, i18n, dispatcher), ItemPresenter<HelpDocItemView> {
    private val repository = dataManager.sessionStore.showboatApi

    /**
     * Shared with the adapter through count and renderItem; each successful load replaces it
     * completely.
     */
    private val docs = ArrayList<Record<HelpDoc>>()

    override fun attach(view: HelpCenterView) {
        super.attach(view)

        launch {
            loadHelpDocs(view)
        }

        if (features.isEnabled(Feature.FEEDBACK)) {
            this.view?.showFeedbackCard()
        } else {
            this.view?.hideFeedbackCard()
        }
    }

    fun onFeedbackRequested() {
        view?.showFeedbackDialog(localize(R.string.feedbackOrQuestions),
                                 extra = localize(R.string.feedbackInputLabel))
    }

    override fun getItemViewType(position: Int): Int = 0

    override fun renderItem(view: HelpDocItemView, position: Int, positionProvider: () -> Int) {
        docs.getOrNull(position)?.let {
            view.setItem(it.attributes)
        }
    }

    override val count: Int get() = docs.size

    private suspend fun loadHelpDocs(view: HelpCenterView) {
        // The list stays hidden during the fetch and after a failure, and a failed load leaves the
        // previous docs in place.
        view.hidePopularTopics()

        val res = try {
            repository.getHelpDocs(prefs.individualId).await()
        } catch (ex: Throwable) {
            // Uses the current view, so the error is not shown if the presenter was detached while
            // waiting.
            this.view?.showGenericError(localize(R.string.genericErrorContextGetHelpDocs))
            recordEvent(ApiError(ex))
            return
        }

        docs.clear()

        for (doc in res.data) {
            docs.add(doc)
        }

        // Shown only with at least one doc, so an empty response leaves the list hidden.
        if (docs.size > 0) {
            view.showPopularTopics()
        }

        view.refreshPopularTopics()
    }

    fun onItemClicked(position: Int) {
        docs.getOrNull(position)?.let {
            view?.openUrl(it.attributes.url)
        }
    }
}
