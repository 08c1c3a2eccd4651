/*
 * Presenter contract for ActionsView that also receives search, text, name, progress, colour and
 * refresh events, and opens settings, menu, history, profile or details.
 */
package actioncreate.fragment

import com.melmenex.myhealth.ui.base.Presenter

interface MainScreen :
        Presenter<ActionsView>,
        SearchListener,
        TextInputListener,
        NameListener,
        ProgressListener,
        ColorListener,
        RefreshListener {
    fun openSettings()
    fun openMenu()
    fun openHistory()
    fun openProfile()
    fun openDetails()
}
