package app.search

import app.data.DataManager
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import kotlinx.coroutines.CoroutineDispatcher

class SearchPresenter(
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<SearchView>(dataManager, i18n, dispatcher), SearchContract {

    /**
     * Last query passed to onQueryChanged; empty at start and after a clear.
     */
    private var query = ""
    /**
     * Set only in attach; gates every loading show or hide below.
     */
    private var isFocused = false

    override fun onSearchFocused() {
        view?.showSearchHint()
    }

    override fun onViewResumed() {
        view?.apply {
            if (query.isNotEmpty()) {
                hideSearchHint()
            } else {
                if (isFocused) {
                    hideLoading()
                }
            }
            // The empty state is shown on every resume, whatever the query.
            showEmptyState()
        }
    }

    override fun attach(view: SearchView, searchFocused: Boolean) {
        attach(view)
        isFocused = searchFocused
        if (searchFocused) {
            view.showLoading()
        } else {
            view.hideLoading()
        }
    }

    override fun onViewPaused() {
        view?.apply {
            // Hidden first, then shown again only while a query remains.
            hideClearButton()
            if (query.isNotEmpty()) {
                showClearButton()
            } else {
                if (isFocused) {
                    showLoading()
                }
            }
        }
    }

    override fun onClearClicked() {
        view?.hideResults()
        // Going through onQueryChanged resets the stored query and updates the view together.
        onQueryChanged("")
    }

    override fun onQueryChanged(query: String) {
        // Stored before the view check, so later callbacks see it even with no view attached.
        this.query = query

        view?.apply {
            if (query.isEmpty()) {
                hideSearchHint()
                if (isFocused) {
                    showLoading()
                }
            } else {
                if (isFocused) {
                    hideLoading()
                }
                showClearButton()
            }
            showQuery(query)
        }
    }

    override fun onResultSelected(resultSize: Int, isSuggest: Boolean) {
        view?.showCount(resultSize)
        if (isSuggest) {
            // Suggests the stored query, not one taken from the selected result.
            view?.showSuggestion(query)
        }
    }
}
