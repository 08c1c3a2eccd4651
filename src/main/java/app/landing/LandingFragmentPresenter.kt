/*
 * Drives a paged landing screen: attaching sets the welcome message, starts loading the landing
 * pages in the background and records a page-enter event. Until a load succeeds, three placeholder
 * pages fill the pager and getItemViewType returns 0. A successful load replaces the pages, clears
 * the loading flag, refreshes the view and resets the position to 0. After that, currentPosition
 * changes only in onPageSettled, and the previous/next buttons follow from it. Previous, next,
 * join and sign-in taps each record an analytics event before calling the view.
 */
package app.landing

import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Button
import com.melmenex.myhealth.models.analytics.ButtonTap
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.analytics.PageEnter
import com.melmenex.myhealth.models.common.BuildInfo
import com.melmenex.myhealth.models.showboat.LandingPage
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.centivo.participant.R
import app.data.DataManager
import app.ui.list.ItemBinder
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Number of placeholder pages shown before the first successful load.
 */
private const val SKELETON_LANDING_PAGES_COUNT = 3

class LandingFragmentPresenter(
    private val dataManager: DataManager,
    private val buildInfo: BuildInfo,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<LandingView>(dataManager, i18n, dispatcher), LandingPresenter {
    /**
     * The getter reads showboatApi from the session store on every access, so each fetch uses the
     * API current at that moment.
     */
    private val session get() = dataManager.sessionStore.showboatApi

    // Placeholder pages shown until the real ones are loaded
    private var pages: List<LandingPage> = (0..<SKELETON_LANDING_PAGES_COUNT).map {
        // Placeholders are named skeleton1 to skeleton3, and onPageSettled skips analytics for
        // names with that prefix.
        LandingPage(
            detail = "Skeleton detail ${it+1}",
            name = "skeleton${it+1}",
            title = "Skeleton title ${it+1}"
        )
    }

    /**
     * Stays true if the fetch fails, so the placeholder view type remains.
     */
    private var loading = true

    /**
     * -1 means no page has settled yet.
     */
    private var currentPosition = -1

    override val count: Int get() {
        return pages.size
    }

    override fun attach(view: LandingView) {
        super.attach(view)
        // The fallback nests localizations: the app name goes into the joinApp text, which becomes
        // the joinButton value of the landing text.
        if (buildInfo.isBiogenSmaFlavor) {
            view.setMessage(localize(R.string.landingPageTextJoinButtonBiogenSma))
        } else {
            view.setMessage(
                localize(
                    R.string.landingPageTextJoinButton,
                    mapOf("joinButton" to localize(
                        R.string.joinApp,
                        mapOf("app" to localize(R.string.app_name)))))
            )
        }
        // Fetching in a coroutine lets attach return at once, so the PageEnter below is recorded
        // before the pages arrive.
        launch {
            fetchLandingPages()
        }
        recordEvent(
            PageEnter(
                page = Page.Landing,
                internalName = "LandingFragment"
            )
        )
    }

    private suspend fun fetchLandingPages() {
        // runCatching turns any exception thrown by await into the onFailure branch.
        runCatching { session.getLandingPagesAsync(
            appVersion = localize(R.string.app_version_name),
            companyName = buildInfo.flavorCompany
        ).await() }
            .onSuccess {
                loading = false
                val newPagesCount = it.data.size
                pages = it.data.map { data -> data.attributes }
                view?.refreshPages()
                currentPosition=0
                // Uses the new pages.size: with 4 pages at position 0, previous is hidden and next
                // shown; with 1 or 0 pages, both are hidden.
                updateNavigationButtons()
                // Guards pages[0], which would throw on an empty result.
                if (newPagesCount>0) {
                    recordEvent(PageEnter(internalName = "LandingFragment", rawPageName = pages[currentPosition].name))
                }
            }
            .onFailure {
                recordEvent(ApiError(it))
                // The placeholder pages stay in place after a failure.
                view?.showGenericError(localize(R.string.genericErrorContextGetLandingPages))
            }
    }

    override fun renderItem(view: ItemBinder<LandingPage>, position: Int, countProvider: () -> Int) {
        // A position outside pages binds nothing.
        pages.getOrNull(position)?.let {
            view.setItem(it)
        }
    }

    // 0 while the placeholder pages are shown, 1 once the real pages are loaded
    override fun getItemViewType(position: Int): Int {
        return if (loading) {
            0
        } else {
            1
        }
    }

    private fun scrollToPage(position: Int) {
        // Ignores targets out of range, so previous on the first page (-1) or next on the last
        // does nothing.
        if (position in pages.indices) {
            view?.scrollToPage(position)
        }
    }

    private fun updateNavigationButtons() {
        if (currentPosition > 0) {
            view?.showPreviousButton()
        } else {
            view?.hidePreviousButton()
        }
        if (currentPosition < pages.size - 1) {
            view?.showNextButton()
        } else {
            view?.hideNextButton()
        }
    }

    override fun onPreviousClicked() {
        scrollToPage(currentPosition - 1)
        // currentPosition changes only when the page settles, so the tap is logged against the
        // page being left.
        pages.getOrNull(currentPosition)?.let {
            recordEvent(
                ButtonTap(
                    name = Button.Previous,
                    pageName = it.name
                )
            )
        }
    }

    override fun onPageSettled(position: Int) {
        // Buttons are recomputed only on a real change, but the page-enter event below fires on
        // every settle.
        if (currentPosition != position) {
            currentPosition = position
            updateNavigationButtons()
        }
        val landingPage = pages.getOrNull(position)
        // Placeholder pages produce no page-enter event.
        if (landingPage != null && !landingPage.name.startsWith("skeleton")) {
            recordEvent(PageEnter(
                internalName = "LandingFragment",
                rawPageName = landingPage.name
            ))
        }
    }

    override fun onNextClicked() {
        scrollToPage(currentPosition + 1)
        pages.getOrNull(currentPosition)?.let {
            recordEvent(
                ButtonTap(
                    name = Button.Next,
                    pageName = it.name
                )
            )
        }
    }

    override fun onJoinClicked() {
        recordEvent(
            ButtonTap(
                name = Button.Join,
                page = Page.Landing
            )
        )
        view?.openJoinScreen()
    }

    override fun onSignInClicked() {
        recordEvent(
            ButtonTap(
                name = Button.SignIn,
                page = Page.Landing
            )
        )
        view?.closeLanding()
    }
}
