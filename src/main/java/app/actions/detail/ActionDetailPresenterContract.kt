/*
 * Calls the detail screen forwards to its presenter, bracketed by attach and detach.
 */
package app.actions.detail

interface ActionDetailPresenterContract {

    fun onDialogConfirmed()

    /**
     * weekOf is null when the fragment was created without one.
     */
    fun attach(view: ActionDetailView, actionId: String, weekOf: String?)

    fun onChartClicked()

    fun onStopTrackingClicked()

    fun detach()

    fun onEditClicked()
}
