/*
 * Drives a list screen of articles. Attaching a view launches a coroutine that fetches articles
 * for the current individual id, then the list asks this presenter for row count, view types and
 * item contents. A loading flag read by every list method switches between three placeholder rows
 * and the fetched records. Clicks open an article's content URL, and a failed fetch ends loading,
 * shows an error and records an API error event.
 */
package learning

import app.data.DataManager
import app.ui.list.ItemClickPresenter
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.caredb.Article
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.encodeUriComponent
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

class LearningPresenter(val dataManager: DataManager, i18n: Localizer, dispatcher: CoroutineDispatcher):
    BasePresenter<LearningView>(dataManager, i18n, dispatcher),
    ItemClickPresenter<ArticleItemView>
{
    private val articles: MutableList<Record<Article>> = mutableListOf()
    private var loading = true

    /**
     * While loading, three placeholder rows are reported; afterwards the count equals the fetched
     * records, which may be zero.
     */
    override val count: Int get() = if(loading) {
        3
    } else {
        articles.size
    }

    override fun onItemClick(position: Int) {
        // Clicks during loading and out-of-range positions do nothing.
        if (!loading && articles.size > position) {
            val record = articles.getOrNull(position)
            record?.attributes?.let { article ->
                var contentUrl = article.contentUrl
                // A PDF's URL is percent-encoded into the url parameter of an embedded viewer
                // link, so characters such as an ampersand stay within that one parameter.
                if (article.contentType == "application/pdf") {
                    contentUrl = "https://docs.google.com/viewer?embedded=true&url=" +
                            encodeUriComponent(contentUrl)
                }
                view?.openContentUrl(contentUrl)
            }
        }
    }

    /**
     * All rows have type 1 while loading and type 0 after.
     */
    override fun getItemViewType(position: Int) = if(loading) {
        1 // loading type
    } else {
        0 // normal type
    }

    override fun attach(view: LearningView) {
        super.attach(view)
        launch {
            loadArticles(view)
        }
    }

    override fun renderItem(view: ArticleItemView, position: Int, viewType: () -> Int) {
        if (!loading) {
            articles.getOrNull(position)?.let { record ->
                val article = record.attributes
                view.setItem(ArticleItem(article.photo, "", article.title, article.description))
            }
        }
    }

    /**
     * Reloads only while a view is attached.
     */
    fun retry() {
        view?.let { view ->
            launch {
                loadArticles(view)
            }
        }
    }

    private suspend fun loadArticles(view: LearningView) {
        val programId = dataManager.nutritionService.individualId

        // Without an id nothing is fetched, and the empty state is shown instead of placeholders.
        if (programId == "") {
            loading = false
            view.showEmptyState()
            view.refreshArticles()
            return
        }

        // Placeholders are shown before the request, so three loading rows appear while it runs.
        loading = true
        view.refreshArticles()
        view.showArticles()

        runCatching {
            dataManager.sessionStore.careDbApi.getArticlesAsync(programId).await()
        }.onSuccess {
            loading = false
            // Clearing first keeps repeated loads from duplicating records.
            articles.clear()

            it.data.forEach { record ->
                articles.add(record as Record<Article>)
            }

            if (articles.size == 0) {
                view.showEmptyState()
            } else {
                view.showArticles()
            }
            view.refreshArticles()
        }.onFailure { throwable ->
            loading = false
            view.showArticles()
            view.showError(localize(R.string.somethingWentWrongLoadingContent))
            recordEvent(ApiError(throwable))
        }
    }
}
