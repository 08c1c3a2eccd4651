/*
 * Presenter actions for the error view: attach with context, detach, two clicks.
 */
package app.error

interface ErrorContract {

    fun attach(view: ErrorView, context: String)

    fun detach()

    fun onOkayClicked()

    fun onSupportRequested()

}
