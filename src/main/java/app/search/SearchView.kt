/*
 * Callbacks a search presenter drives: text and search notifications, progress display, and clear
 * and scan UPC buttons.
 */
package app.search

import com.melmenex.myhealth.ui.base.InternalNameProvider

interface SearchView : InternalNameProvider {
    fun notifyScanUpcClick()
    fun clearText()
    fun showProgress()
    fun notifyTextChange(query: String)
    fun hideProgress()
    fun notifyImeAction(actionId: Int)
    fun notifySearch(query: String)

    fun showClearButton()
    fun hideClearButton()

    fun hideScanUpcButton()
    fun showScanUpcButton()
}
