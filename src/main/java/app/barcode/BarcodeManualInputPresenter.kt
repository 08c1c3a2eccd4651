/*
 * Declares the calls a barcode manual-input screen makes into its presenter: lifecycle hooks,
 * attaching and detaching a view, input updates and torch toggling.
 */
package app.barcode

interface BarcodeManualInputPresenter {

    fun validateInput()
    fun applyDefaultLayout()
    fun toggleTorch()
    fun onPause()
    fun attach(view: BarcodeManualInputView, codeLength: Int, showHints: Boolean)
    fun clearInput(value: String)
    fun setInput(value: String)
    fun detach()
    fun onCloseClicked()
    fun onCodeLengthChanged()
    fun onStart()
}
