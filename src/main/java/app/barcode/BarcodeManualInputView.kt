/*
 * Declares the screen operations the manual-input presenter drives: show and hide toggles for its
 * parts, colours and the torch background passed as resource ids, and queries for torch state,
 * keyboard visibility and the expected input length. It also extends InternalNameProvider.
 */
package app.barcode

import com.melmenex.myhealth.ui.base.InternalNameProvider

interface BarcodeManualInputView : InternalNameProvider {

    fun showManualEntry()
    fun showCodeLength(codeLength: Int)
    fun hideHeader()
    fun showFooter()
    fun showKeypad()
    fun showSubtitle()
    fun showTorchButton()
    fun showActionBar()
    fun showProgress()
    fun isTorchOff(): Boolean
    fun hideKeyboard()
    fun showErrorState()
    fun clearInputFocus()
    fun hideTorchButton()
    fun setTorchBackground(drawable: Int)
    fun close()
    fun showHelp()
    fun keepScreenOn()
    fun showTitle()
    fun hideHelp()
    fun showDescription()
    fun hideFooter()
    fun hideDescription()
    fun showInstructions()
    fun setInputText(input: String)
    fun isTorchOn(): Boolean
    fun showEditHint()
    fun isKeyboardVisible(): Boolean

    fun setTextColor(color: Int)
    fun showError(message: String)
    fun setBackgroundColor(color: Int)
    fun getExpectedLength(codeLength: Int): Int
    fun hideErrorState()
    fun showKeyboardHint()
}
