package com.melmenex.myhealth.ui.base

/**
 * ImagePickerFragment shows nothing unless it is hosted by a BaseActivity2.
 */
interface ErrorHandler {

    /**
     * Shows a generic error dialog.
     */
    fun showGenericError(errorContext: String)
}
