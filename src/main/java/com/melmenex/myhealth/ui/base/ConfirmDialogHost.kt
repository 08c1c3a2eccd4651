package com.melmenex.myhealth.ui.base

/**
 * ImagePickerFragment tracks only its latest dialog, so dismissing and loading affect that one.
 */
interface ConfirmDialogHost {

    /**
     * Shows or hides the dialogs loading indicator.
     */

    fun setLoading2(enabled: Boolean)

    /**
     * Closes the confirmation dialog if it is on the screen.
     */
    fun dismissConfirmDialog()

    /**
     * Shows a confirmation dialog with information provided by the developer.
     */
    fun showConfirmDialog(title: String, message: String, onConfirm: () -> Unit)
}
