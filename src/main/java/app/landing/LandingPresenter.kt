/*
 * Controls a LandingView, renders LandingPage items, and handles arrow, sign-in and join clicks
 * plus settled page positions.
 */
package app.landing

import com.melmenex.myhealth.models.showboat.LandingPage
import com.melmenex.myhealth.ui.base.Presenter
import app.ui.list.ItemBinder
import app.ui.list.ItemPresenter

interface LandingPresenter : Presenter<LandingView>, ItemPresenter<ItemBinder<LandingPage>> {
    fun onPreviousClicked()
    fun onNextClicked()
    fun onPageSettled(currentPage: Int)
    fun onSignInClicked()
    fun onJoinClicked()
}
