/*
 * View contract for a sheet's title and dismissal, keyboard, links, confirmation and scrolling.
 */
package actioncreate.fragment

interface SheetActions {
    fun showSheetTitle(title: String)

    fun dismissSheet()
    fun hideKeyboard()
    fun openLink(link: String)

    fun confirmAction()

    fun scrollToTop()
}
