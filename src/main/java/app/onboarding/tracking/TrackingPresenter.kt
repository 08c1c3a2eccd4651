/*
 * Actions the tracking view forwards: option toggles, cancel and submit.
 */
package app.onboarding.tracking

import com.melmenex.myhealth.ui.base.Presenter

interface TrackingPresenter : Presenter<TrackingView> {
    fun setOptionSelected(key: String, selected: Boolean)
    fun cancelClicked()
    fun submitClicked()
}
