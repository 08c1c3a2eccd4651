package app.ui.screens

import com.melmenex.myhealth.ui.base.Presenter

/**
 * The onboarding presenter as its screen calls it: each call completes one step.
 */
interface ScreenView : Presenter<ScreenPresenter> {
    /** The location step is done. */
    fun showEmpty()

    /** The photo step is done. */
    fun showLoading()

    /** The tracking step is done. */
    fun hideLoading()

    /** The welcome step is done. */
    fun showError()
}
