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
     * Set only in attach; gates every scan UPC button show or hide below.
     */
    private var isScanUpcEnabled = false

    override fun onScanUpcClicked() {
        view?.notifyScanUpcClick()
    }

    override fun onLoadingStarted() {
        view?.apply {
            if (query.isNotEmpty()) {
                hideClearButton()
            } else {
                if (isScanUpcEnabled) {
                    hideScanUpcButton()
                }
            }
            // The progress bar is shown whenever loading starts, whatever the query.
            showProgress()
        }
    }

    override fun attach(view: SearchView, scanUpcEnabled: Boolean) {
        attach(view)
        isScanUpcEnabled = scanUpcEnabled
        if (scanUpcEnabled) {
            view.showScanUpcButton()
        } else {
            view.hideScanUpcButton()
        }
    }

    override fun onLoadingFinished() {
        view?.apply {
            // The progress bar is hidden, then the clear button is shown only while a query remains.
            hideProgress()
            if (query.isNotEmpty()) {
                showClearButton()
            } else {
                if (isScanUpcEnabled) {
                    showScanUpcButton()
                }
            }
        }
    }

    override fun onClearClicked() {
        view?.clearText()
        // Going through onQueryChanged resets the stored query and updates the view together.
        onQueryChanged("")
    }

    override fun onQueryChanged(query: String) {
        // Stored before the view check, so later callbacks see it even with no view attached.
        this.query = query

        view?.apply {
            if (query.isEmpty()) {
                hideClearButton()
                if (isScanUpcEnabled) {
                    showScanUpcButton()
                }
            } else {
                if (isScanUpcEnabled) {
                    hideScanUpcButton()
                }
                showClearButton()
            }
            notifyTextChange(query)
        }
    }

    override fun onImeAction(actionId: Int, isSearchAction: Boolean) {
        view?.notifyImeAction(actionId)
        if (isSearchAction) {
            // Passes on the stored query; the editor action itself carries no text.
            view?.notifySearch(query)
        }
    }
}
