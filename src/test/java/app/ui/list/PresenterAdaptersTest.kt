/*
 * Checks BasePresenterAdapter and ClickablePresenterAdapter against real presenters over an
 * AccountStandIn. The first test binds rows by hand through onCreateViewHolder and
 * onBindViewHolder, once before and once after the landing presenter loads. The second test lays
 * out a RecyclerView so holders get real adapter positions, then taps a row. It checks what
 * SwitchAccountPresenter stored in the session and what it reported to its view. Each private
 * adapter supplies layouts and holders whose setItem writes a title or name into the row's
 * TextView, leaving any other view untouched.
 */
package app.ui.list

import accounts.switcher.SharedAccountItem
import accounts.switcher.SwitchAccountPresenter
import accounts.switcher.SwitchAccountView
import android.app.Application
import android.view.View
import android.view.View.MeasureSpec
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.landing.AccountStandIn
import app.landing.LandingFragmentPresenter
import app.landing.LandingView
import app.landing.awaitIdle
import app.prefs.PrefKey
import com.centivo.participant.R
import com.melmenex.myhealth.models.showboat.LandingPage
import com.melmenex.myhealth.models.user.SharedIndividual
import com.melmenex.myhealth.models.user.User
import com.melmenex.myhealth.models.user.UserRecord
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * List screens' adapters over their presenters, against the backend stand-in: rows are counted,
 * typed and bound by the presenter, and a tap on a row reaches the presenter's onItemClick.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PresenterAdaptersTest {

    private val standIn = AccountStandIn()

    @Before
    fun setUp() {
        standIn.start()
    }

    @After
    fun tearDown() {
        standIn.stop()
    }

    /** A laid-out list, so view holders get adapter positions as on screen. */
    private fun showList(adapter: RecyclerView.Adapter<*>): RecyclerView =
        RecyclerView(standIn.context).apply {
            // Without a layout manager, RecyclerView lays out no children.
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
            // Exact measure specs of 1080 by 4000 pixels leave room for every row. Each item
            // therefore becomes a child, and getChildAt indexes match adapter positions.
            measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 4000)
        }

    /**
     * A child that is not a TextView, or has no text, contributes an empty string, so the result
     * keeps one entry per child.
     */
    private fun rowTexts(list: RecyclerView): List<String> =
        (0 until list.childCount).map { ((list.getChildAt(it)) as? TextView)?.text?.toString() ?: "" }

    /** As the landing carousel's adapter: placeholders use the override layout. */
    private class PageAdapter(presenter: LandingFragmentPresenter) : BasePresenterAdapter<LandingPage, PageHolder>(presenter) {
        override fun getDefaultLayoutRes() = R.layout.select_item_view
        /**
         * The first test relies on this override: placeholder rows built from it come out as views
         * that are not TextViews.
         */
        override fun getLayoutResOverride(): Int? = R.layout.landing_page_item_skeleton
        override fun createViewHolder(view: View) = PageHolder(view)
    }

    private class PageHolder(view: View) : RecyclerView.ViewHolder(view), ItemBinder<LandingPage> {
        override fun setItem(item: LandingPage) {
            (itemView as? TextView)?.text = item.title
        }
    }

    /** Each row as the list creates and binds it: its holder's view, or its text once bound. */
    private fun rows(adapter: PageAdapter): List<View> {
        // This FrameLayout is only the parent passed to inflation, and the holders are never
        // attached to it.
        val parent = FrameLayout(standIn.context)
        // The view type is asked for each position, so placeholders and loaded pages each get the
        // layout for their own type.
        return (0 until adapter.itemCount).map { position ->
            val holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position))
            adapter.onBindViewHolder(holder, position)
            holder.itemView
        }
    }

    @Test
    fun theRowsAreThePresentersPlaceholdersThenItsServedPages() {
        // Not attached yet, so the adapter sees the presenter's three initial placeholder rows.
        val presenter = LandingFragmentPresenter(standIn.dataManager, standIn.buildInfo, standIn.localizer, standIn.dispatcher)
        val adapter = PageAdapter(presenter)
        val placeholders = rows(adapter)
        assertEquals(3, placeholders.size)
        assertTrue(placeholders.none { it is TextView })

        // NoLandingView ignores every call, because only the presenter's list state matters here.
        presenter.attach(NoLandingView)
        presenter.awaitIdle()

        // After the load, the same adapter yields one TextView per served page, titled in the
        // order served.
        assertEquals(listOf("Welcome", "Track your day", "Stay in touch"), rows(adapter).map { (it as TextView).text.toString() })
        presenter.detach()
    }

    /** As the account switcher's adapter: the holder is bound after the tap listener is set. */
    private class AccountAdapter(presenter: SwitchAccountPresenter) :
        ClickablePresenterAdapter<SharedAccountItem, AccountHolder>(presenter) {
        override fun layoutRes(viewType: Int) = R.layout.select_item_view
        override fun createViewHolder(view: View) = AccountHolder(view)
        /**
         * The base call comes before renderItem, so the tap listener is already in place when the
         * row is rendered.
         */
        override fun onBindViewHolder(holder: AccountHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            renderItem(holder, position)
        }
    }

    private class AccountHolder(view: View) : RecyclerView.ViewHolder(view), ItemBinder<SharedAccountItem> {
        override fun setItem(item: SharedAccountItem) {
            (itemView as? TextView)?.text = item.name
        }
    }

    @Test
    fun aTappedRowIsHandledByThePresenterAtItsPosition() {
        standIn.logIn()
        val session = standIn.session
        // Uses the session's stored user record if logIn left one, and otherwise builds one for
        // the session's individual.
        val user = session.getUserRecord() ?: UserRecord(session.individualId, User(firstName = "Sam", lastName = "Sample"))
        // Two shared individuals are added so the switcher has two rows to list.
        user.attributes.additionalIndividuals = listOf(
            SharedIndividual("Robin", "Sample", "individual-robin", "2015-06-01"),
            SharedIndividual("Alex", "Sample", "individual-alex", "2012-02-03")
        )
        // The record is stored in the session before the presenter is created and attached.
        session.setUserRecord(PrefKey.USER_INFO, user)
        val presenter = SwitchAccountPresenter(standIn.dataManager, standIn.localizer, standIn.dispatcher)
        val view = RecordingSwitchAccountView()
        presenter.attach(view)
        presenter.awaitIdle()
        val list = showList(AccountAdapter(presenter))
        // The rows appear in a different order from the one the individuals were added in, so the
        // tap below has to go by row position.
        assertEquals(listOf("Alex Sample", "Robin Sample"), rowTexts(list))

        // Child 1 is the second laid-out row, so the click must resolve to adapter position 1.
        list.getChildAt(1).performClick()

        // The tap switches the session: the tapped individual's id and first name are stored, and
        // the view gets exactly one onAccountSelected call, with true.
        assertEquals("individual-robin", session.getString(PrefKey.CURRENT_INDIVIDUAL_ID, ""))
        assertEquals("Robin", session.getString(PrefKey.FIRST_NAME, ""))
        assertEquals(listOf(true), view.selections)
        presenter.detach()
    }

    private object NoLandingView : LandingView {
        override val internalName: String = "LandingFragment"
        override fun showGenericError(errorContext: String) = Unit
        override fun setMessage(message: String) = Unit
        override fun scrollToPage(position: Int) = Unit
        override fun showPreviousButton() = Unit
        override fun hidePreviousButton() = Unit
        override fun showNextButton() = Unit
        override fun hideNextButton() = Unit
        override fun refreshPages() = Unit
        override fun openJoinScreen() = Unit
        override fun closeLanding() = Unit
    }

    private class RecordingSwitchAccountView : SwitchAccountView {
        /**
         * Keeps each onAccountSelected flag in order, so the test can check both the value and how
         * many selections were reported.
         */
        val selections = mutableListOf<Boolean>()
        override val internalName: String = "SwitchAccountFragment"
        override fun showGenericError(errorContext: String) = Unit
        override fun showLoading() = Unit
        override fun hideLoading() = Unit
        override fun showAccount(name: String, avatar: String?, avatarRes: Int?, backgroundRes: Int, borderRes: Int) = Unit
        override fun refreshList() = Unit
        override fun showList() = Unit
        override fun hideList() = Unit
        override fun showEmptyState() = Unit
        override fun hideEmptyState() = Unit
        override fun onAccountSelected(selected: Boolean) {
            selections += selected
        }
    }
}
