/*
 * Runs the actions screen: a week pager, a list of actions drawn by the presenter through
 * ActionsAdapter, a goal card, and empty and feature-disabled states. onCreate injects the
 * presenter and builds both dialogs, onViewCreated wires the views to it, onResume attaches it
 * with any restored date and onPause detaches it. The presenter drives the screen by calling the
 * ActionsView methods below, while taps, arrow clicks and week pager events go back to presenter
 * methods. Every view lookup goes through findChild, so calls that arrive while no view exists do
 * nothing.
 */
package actions

import actions.all.ActionAllFragment
import app.actioncompletion.ActionCompletionDialog
import actioncreate.fragment.ActionCreateFragment
import app.actions.detail.ActionDetailFragment
import actionitem.ActionItemView
import actionvalue.ActionValueDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.EmptyStateView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.PagerView
import com.melmenex.myhealth.ui.widgets.recyclerview.DividerDecoration
import com.melmenex.myhealth.util.TransitionType
import com.melmenex.myhealth.util.showWithFade
import com.melmenex.myhealth.util.hideWithFade
import com.melmenex.myhealth.util.atStartOfWeek
import com.melmenex.myhealth.util.formatDate
import com.melmenex.myhealth.util.formatServerDate
import com.melmenex.myhealth.util.replaceFragment
import com.melmenex.myhealth.util.setTextOrRender
import com.centivo.participant.R
import com.google.android.material.card.MaterialCardView
import app.time.DateFormat
import app.di.AppComponent
import javax.inject.Inject
import prinedex.PrineDexFragment
import navigation.Navigator
import app.tour.WeekPager
import org.threeten.bp.LocalDate

/**
 * Serves as the ActionsView the presenter drives and as the PagerView listener for the previous
 * and next arrows.
 */
class ActionsFragment : ImagePickerFragment(), ActionsView, PagerView.PagerListener {

    // region Fields

    @Inject
    lateinit var injectedPresenter: ActionsPresenter

    /**
     * Server-format date string, set only in onCreate from the saved bundle and passed to attach
     * on every resume; it is never cleared, so later resumes pass the same restored value.
     */
    private var savedDate: String? = null
    /**
     * Both dialogs are built once in onCreate and reused for every showValueEntry and
     * showCompletion call.
     */
    private var valueEntry: ActionValueDialog? = null
    private var actionSheet: ActionCompletionDialog? = null

    /**
     * Null until the first showWeek call; showPreviousWeek and showNextWeek do nothing before
     * then.
     */
    private var weekView: WeekPager? = null

    // endregion

    // region Presenter

    private val presenter: ActionsPresenterContract? get() =
        if (::injectedPresenter.isInitialized) injectedPresenter else null

    // endregion

    // region Lifecycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.actions_fragment, container, false)

    /**
     * Relies on onCreate having run first, because the presenter getter returns null until
     * injection has filled injectedPresenter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Apply UX
        hostActivity?.also { a ->
            headerView?.bind(a, localize(R.string.actions))
            findList()?.apply {
                // Without an injected presenter the list gets no adapter, layout manager or
                // divider, so it stays empty for this view.
                presenter?.also { p ->
                    adapter = ActionsAdapter(a.di, p)
                    layoutManager = LinearLayoutManager(a)
                    addItemDecoration(DividerDecoration(a))
                }
            }
        }

        // Each listener reads the presenter getter at click time, so a tap before injection is
        // ignored instead of failing.
        findAddButton()?.setOnClickListener { presenter?.onAddClicked() }
        findPrineDexCard()?.setOnClickListener { presenter?.onPrineDexClicked() }
        findPrineDexLabel()?.text = localize(R.string.prineDexTitle)
        findPrineDexHint()?.text = localize(R.string.prineDexTapToEditHint)
        findEmptyView()?.also {
            it.title = localize(R.string.actionsNoneForThisDay)
            it.message = localize(R.string.actionsAreSteppingStones)
        }
        findShowAllButton()?.configure(localize(R.string.actionsShowAll)) { presenter?.onShowAllClicked() }
        // Arrow clicks on the pager come back through onPreviousClick and onNextClick.
        findPagerView()?.setOnClickListener(this)
    }

    /**
     * Attach is paired with detach in onPause, so the presenter is attached once per resumed
     * period.
     */
    override fun onResume() {
        super.onResume()

        // Attach the presenter with the saved date
        presenter?.attach(this, savedDate)
    }

    /**
     * Detaching here stops the presenter from driving the view while the fragment is paused.
     */
    override fun onPause() {
        super.onPause()

        // Release the presenter
        presenter?.detach()
    }

    /**
     * The date is written only when the presenter exists and has a selected date. It is stored as
     * a server-format string so onCreate can hand it back to attach unchanged.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Update the state
        presenter?.also { p ->
            p.selectedDate?.also { outState.putString(EXTRA_DATE, formatServerDate(it)) }
        }
    }

    // endregion

    // region State Handling

    override fun onCreate(savedInstanceState: Bundle?) {
        // onCreate runs before onViewCreated, so doing injection here makes the presenter ready
        // when the list adapter is built.
        super.onCreate(savedInstanceState)

        // Restore the saved state
        savedInstanceState?.getString(EXTRA_DATE)?.also { savedDate = it }

        // Always have our DI available
        hostActivity?.also {
            // Injection must come before anything reads the presenter getter, which is null until
            // injectedPresenter is set.
            it.di.injectActionsFragment(this)
            // Without a host activity both dialogs stay null, and showValueEntry and
            // showCompletion show nothing.
            valueEntry = ActionValueDialog(it)
            actionSheet = ActionCompletionDialog(it)
        }
    }

    // endregion

    // region PagerListener

    override fun onPreviousClick() {
        // Only forwards the click; the visible week moves only if the presenter calls
        // showPreviousWeek.
        presenter?.onPreviousWeekClicked()
    }

    override fun onNextClick() {
        presenter?.onNextWeekClicked()
    }

    // endregion

    // region ActionsView

    override val headerView: HeaderView? get() = findChild(R.id.actionsFragmentHeader)

    /**
     * Rebinds every row, so each visible item asks the presenter to render again.
     */
    override fun refreshList() {
        findList()?.adapter?.notifyDataSetChanged()
    }

    /**
     * Rebinds just the row at this adapter position, leaving the others untouched.
     */
    override fun refreshItem(position: Int) {
        findList()?.adapter?.notifyItemChanged(position)
    }

    /**
     * The callback gets the dialog's Double value or null; if no dialog was built, it is never
     * called.
     */
    override fun showValueEntry(onValueEntered: (value: Double?) -> Unit) {
        valueEntry?.showWithListener(onValueEntered)
    }

    override fun showCompletion(actionName: String, type: ActionCompletionDialog.Companion.CompletionType) {
        actionSheet?.showCompletion(actionName, type)
    }

    override fun setPagerText(label: String) {
        findPagerView()?.text = label
    }

    override fun setTitle(title: String) {
        findTitleView()?.text = title
    }

    override fun hideEmptyState() {
        findEmptyView()?.hideWithFade()
    }

    override fun showEmptyState() {
        findEmptyView()?.showWithFade()
    }

    override fun setDisclaimer(disclaimer: String) {
        findDisclaimerView()?.setTextOrRender(disclaimer)
    }

    /**
     * The card is faded in each time a goal is set and faded out by hideGoal.
     */
    override fun setPrineDex(goal: String) {
        findPrineDexView()?.text = goal
        findPrineDexCard()?.showWithFade()
    }

    override fun hideGoal() {
        findPrineDexCard()?.hideWithFade()
    }

    override fun showFeatureDisabled(title: String, message: String) {
        // Hides the week wrapper, the actions card and the show-all button, then fades in the
        // disabled view; showContent undoes exactly this set.
        listOf(findWeekWrapper(), findActionsCard(), findShowAllButton()).filterNotNull().forEach { it.hideWithFade() }
        findFeatureDisabledView()?.apply {
            this.title = title
            this.message = message
            this.showWithFade()
        }
    }

    /**
     * Each call builds a new WeekPager and replaces the previous one in the wrapper. weekView
     * always points at the latest, and showPreviousWeek and showNextWeek act on it.
     */
    override fun showWeek(today: LocalDate) {
        hostActivity?.also { ctx ->
            weekView = WeekPager(ctx, today).apply {
                // Date taps and page changes are forwarded; the page listener hands over the start
                // date of the newly shown week.
                setOnClickListener { date: LocalDate -> presenter?.onDateSelected(date) }
                setOnPageChangeListener { startOfWeek: LocalDate -> presenter?.onWeekChanged(startOfWeek) }
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            findWeekWrapper()?.apply {
                // Clearing first keeps exactly one pager in the wrapper when showWeek is called
                // again.
                removeAllViews()
                addView(weekView)
            }
        }
    }

    override fun showPreviousWeek() {
        weekView?.previousWeek()
    }

    override fun showNextWeek() {
        weekView?.nextWeek()
    }

    override fun onNavigatorRequest(request: Navigator.NavigationRequest) {
        super.onNavigatorRequest(request)

        // Open the requested action for the current week
        when(request.target) {
            // Only the Actions target is handled; the active request is cleared first, and the
            // detail screen opens only when the request carries an id.
            Navigator.NavigationTarget.Actions -> {
                hostActivity?.clearActiveNavigatorRequest()
                request.id?.apply {
                    // weekOf is always the start of the week taken from LocalDate.now(), not the
                    // presenter's selected date.
                    showActionDetail(this, formatDate(LocalDate.now().atStartOfWeek(), DateFormat.ServerDate))
                }
            }
            else -> {}
        }
    }

    override fun showMessage(message: String) {
        showSnackbar(message)
    }

    /**
     * Each navigation method swaps this fragment for the new screen through the host activity;
     * without one, nothing happens.
     */
    override fun showEditor() {
        hostActivity?.apply {
            replaceFragment(ActionCreateFragment())
        }
    }

    override fun showAllActions() {
        hostActivity?.apply {
            replaceFragment(ActionAllFragment())
        }
    }

    /**
     * The detail screen alone uses the horizontal transition.
     */
    override fun showActionDetail(actionId: String, weekOf: String) {
        hostActivity?.apply {
            replaceFragment(
                ActionDetailFragment.newInstance(actionId, weekOf),
                transitionType = TransitionType.HORIZONTAL
            )
        }
    }

    override fun showGoalDetail(goalId: String) {
        hostActivity?.apply {
            replaceFragment(PrineDexFragment.newInstance(goalId))
        }
    }

    override fun hideList() {
        findList()?.hideWithFade()
    }

    override fun showList() {
        findList()?.showWithFade()
    }

    override fun showContent() {
        findWeekWrapper()?.showWithFade()
        findActionsCard()?.showWithFade()
        findShowAllButton()?.showWithFade()
        findFeatureDisabledView()?.hideWithFade()
    }

    // endregion

    // region UI Handling

    // Looks up a child of the fragment's view; null when the view is gone or the child has another type
    private inline fun <reified T : View> findChild(id: Int): T? = try {
        view?.findViewById<View>(id) as? T
    } catch (e: ClassCastException) {
        null
    }

    /**
     * Every finder does a fresh lookup each call and caches nothing, so results always follow the
     * current view.
     */
    private fun findActionsCard() = findChild<MaterialCardView>(R.id.actionsFragmentActionsCard)
    private fun findAddButton() = findChild<ImageButton>(R.id.actionsFragmentAdd)
    private fun findDisclaimerView() = findChild<BetterTextView>(R.id.actionsFragmentDisclaimer)
    private fun findEmptyView() = findChild<EmptyStateView>(R.id.actionsFragmentEmpty)
    private fun findFeatureDisabledView() = findChild<EmptyStateView>(R.id.actionsFragmentFeatureDisabled)
    private fun findList() = findChild<RecyclerView>(R.id.actionsFragmentList)
    private fun findPrineDexCard() = findChild<MaterialCardView>(R.id.actionsFragmentPrineDexCard)
    private fun findPrineDexHint() = findChild<BetterTextView>(R.id.actionsFragmentPrineDexTapToEditHint)
    private fun findPrineDexLabel() = findChild<BetterTextView>(R.id.actionsFragmentPrineDexLabel)
    private fun findPrineDexView() = findChild<BetterTextView>(R.id.actionsFragmentPrineDex)
    private fun findPagerView() = findChild<PagerView>(R.id.actionsFragmentPager)
    private fun findShowAllButton() = findChild<ButtonView>(R.id.actionsFragmentShowAll)
    private fun findTitleView() = findChild<BetterTextView>(R.id.actionsFragmentTitle)
    private fun findWeekWrapper() = findChild<FrameLayout>(R.id.actionsFragmentWeekWrapper)

    /**
     * Holds no data of its own: item count, view types and row rendering all come from the
     * presenter.
     */
    class ActionsAdapter(private val di: AppComponent, private val presenter: ActionsPresenterContract) : RecyclerView.Adapter<ActionViewHolder>() {
        override fun onBindViewHolder(holder: ActionViewHolder, position: Int) {
            presenter.renderItem(holder.view, position)
            // adapterPosition is read at click time, not bind time, so the index stays right after
            // rows move; it is RecyclerView.NO_POSITION (-1) while the holder is being removed.
            holder.view.setOnClickListener { presenter.onItemClick(holder.adapterPosition) }
        }

        override fun getItemViewType(position: Int) = presenter.getItemViewType(position)

        // The viewType given by the presenter through getItemViewType is handed to ActionItemView
        // to pick the row layout.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ActionViewHolder(ActionItemView(parent, viewType, di, presenter))

        override fun getItemCount() = presenter.count
    }

    class ActionViewHolder(val view: ActionItemView) : RecyclerView.ViewHolder(view)

    companion object {
        /**
         * Bundle key for the selected date written in onSaveInstanceState and read back in
         * onCreate.
         */
        private const val EXTRA_DATE = "com.melmenex.myhealth.ui.actions.date"
    }

    // endregion

}
