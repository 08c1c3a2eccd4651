package com.melmenex.myhealth.ui.base

/**
 * ImagePickerFragment forwards both calls to a BaseActivity host, and does nothing without one.
 */
interface LoadingIndicator {

    /**
     * Shows the application's loading indicator.
     */

    fun showLoading()

    /**
     * Hides the application's loading indicator.
     */
    fun hideLoading()
}
