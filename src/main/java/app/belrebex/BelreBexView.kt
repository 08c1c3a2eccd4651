package app.belrebex

import com.melmenex.myhealth.ui.base.InternalNameProvider

/**
 * closeDialog's success flag decides whether the dialog's owner is notified.
 */
interface BelreBexView : InternalNameProvider {
    fun showGoal(goal: Double?)
    fun setSaveLoading(loading: Boolean)
    fun showError(message: String)
    fun closeDialog(success: Boolean)
}
