/*
 * Runs the medications screen: a scheduled list with an empty state, active and inactive sections,
 * a pager and a week strip, all driven by a presenter injected in onCreate. Views are looked up
 * again on every access, so each UI call quietly does nothing when the layout lacks the view or
 * the view is gone. The presenter is attached in onResume and detached in onDestroyView. While
 * attached, it calls back through the WizardView methods to swap fragments, toggle list versus
 * empty state, set texts and refresh lists. Medications navigation requests are held and replayed
 * to the presenter on the next resume.
 */
package app.medications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.medication3.MedicationItemView
import app.medications.details.MedicationDetailsFragment
import app.medications.edit.MedicationEditFragment
import app.tour.WeekPager
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.EmptyStateView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.PagerView
import com.melmenex.myhealth.ui.widgets.SectionView
import com.melmenex.myhealth.ui.widgets.recyclerview.DividerDecoration
import com.melmenex.myhealth.util.TransitionType
import com.melmenex.myhealth.util.setRippleForeground
import com.melmenex.myhealth.util.showWithFade
import com.melmenex.myhealth.util.hideWithFade
import com.melmenex.myhealth.util.replaceFragment
import com.centivo.participant.R
import navigation.Navigator
import org.threeten.bp.LocalDate

class MedicationsFragment : ImagePickerFragment(), WizardView, PagerView.PagerListener {

    // region Components

    lateinit var injectedPresenter: MedicationsPresenter

    /**
     * Stays null until injection has run, so every presenter?. call below does nothing before
     * injection or if injection never happens.
     */
    private val presenter: WizardPresenter? get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    /**
     * Looks up a view of the fragment's layout, returning null when it is missing or of another type.
     */
    private inline fun <reified T : View> findOptionalView(id: Int): T? = try {
        // view is null before onCreateView and after onDestroyView, and as? yields null on a type
        // mismatch, so callers get null in either case.
        view?.findViewById<View>(id) as? T
    } catch (e: ClassCastException) {
        null
    }

    /**
     * These getters cache nothing; each read searches the current hierarchy, so no view reference
     * outlives onDestroyView.
     */
    private val scheduledTitle: BetterTextView? get() = findOptionalView<BetterTextView>(R.id.medicationsFragmentScheduledTitle)

    private val scheduledEmptyView: EmptyStateView? get() = findOptionalView<EmptyStateView>(R.id.medicationsFragmentScheduledEmpty)

    /**
     * The [RecyclerView] listing scheduled medications.
     */
    private val scheduledList: RecyclerView? get() = findOptionalView<RecyclerView>(R.id.medicationsFragmentScheduledList)

    private val activeSection: SectionView? get() = findOptionalView<SectionView>(R.id.medicationsFragmentActive)

    private val inactiveSection: SectionView? get() = findOptionalView<SectionView>(R.id.medicationsFragmentInactive)

    private val addButton: ImageButton? get() = findOptionalView<ImageButton>(R.id.medicationsFragmentAddButton)

    private val pager: PagerView? get() = findOptionalView<PagerView>(R.id.medicationsFragmentPager)

    private val weekWrapper: FrameLayout? get() = findOptionalView<FrameLayout>(R.id.medicationsFragmentWeekWrapper)

    override val headerView: HeaderView? get() = findOptionalView<HeaderView>(R.id.medicationsFragmentHeader)

    // endregion Components

    // region Overrides

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection runs after super.onCreate; if hostActivity or its di is null, injectedPresenter
        // stays unset and presenter stays null.
        hostActivity?.di?.injectMedicationsFragment(this)
    }

    /**
     * Passing false leaves attaching the inflated view to the container to the fragment machinery.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.medications_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hostActivity?.let { activity -> headerView?.bind(activity, localize(R.string.medications)) }
        // Adapters are only set when the presenter exists; without it the lists keep no adapter
        // and stay empty.
        presenter?.let { presenter ->
            scheduledList?.apply {
                // One adapter class serves three lists, told apart by its flags: scheduled is
                // withDetails=true, active=true; active is false, true; inactive is false, false.
                adapter = MedicationAdapter(presenter, withDetails = true)
                layoutManager = LinearLayoutManager(context)
                addItemDecoration(DividerDecoration(context))
            }
            activeSection?.apply {
                noDataTitle = localize(R.string.medicationsActiveEmptyTitle)
                noDataMessage = localize(R.string.medicationsActiveEmptyMessage)
                title = localize(R.string.medicationsActiveTitle)
                setListAdapter(MedicationAdapter(presenter))
            }
            inactiveSection?.apply {
                noDataTitle = localize(R.string.medicationsInactiveEmptyTitle)
                noDataMessage = localize(R.string.medicationsInactiveEmptyMessage)
                title = localize(R.string.medicationsInactiveTitle)
                setListAdapter(MedicationAdapter(presenter, active = false))
            }
        }

        addButton?.setOnClickListener { presenter?.onStart() }
        // Passes this fragment as the PagerView.PagerListener, so the pager's previous and next
        // callbacks arrive in onPreviousClick and onNextClick.
        pager?.setOnClickListener(this)
    }

    /**
     * Set by onNavigatorRequest and consumed once in onResume.
     */
    private var pendingNavigatorRequest: Navigator.NavigationRequest? = null

    override fun onResume() {
        super.onResume()
        // Attaching first means the presenter has its view before the held request is replayed
        // below.
        presenter?.attach(this)
        // Handle any pending (delayed) navigator request
        pendingNavigatorRequest?.let { presenter?.onMedicationSelected(it.id, it.secondaryId) }
        // Cleared even when presenter is null, so a request is delivered at most once and is
        // dropped without a presenter.
        pendingNavigatorRequest = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // attach runs on every resume but detach only here, so the presenter may be attached
        // several times for the same view.
        presenter?.detach()
    }

    //endregion Overrides

    // region Delegates

    // region WizardView

    override fun showMedicationDetail(id: String, date: String, schedulerId: String?) {
        // schedulerId may be null and is passed through unchanged to the details fragment.
        hostActivity?.replaceFragment(MedicationDetailsFragment.Factory.newInstance(id, date, schedulerId))
    }

    override fun showTitle(date: String) {
        // Opens the edit fragment for the given date with a horizontal transition.
        hostActivity?.replaceFragment(MedicationEditFragment.Factory.newInstance(date), transitionType = TransitionType.HORIZONTAL)
    }

    override fun showErrorMessage(message: String, action: (() -> Unit)?) {
        showSnackbar(message, action)
    }

    // endregion WizardView

    // region PagerView.PagerListener
    override fun onPreviousClick() {
        // Previous is forwarded to the presenter's onDoneClicked.
        presenter?.onDoneClicked()
    }

    override fun onNextClick() {
        presenter?.onNextClicked()
    }

    override fun showSubtitle(label: String) {
        pager?.text = label
    }
    // endregion PagerView.PagerListener

    // endregion Delegates

    // region Adapter

    class MedicationViewHolder(val binding: MedicationItemView) : RecyclerView.ViewHolder(binding)

    class MedicationAdapter(private val presenter: WizardPresenter, private val active: Boolean = true, private val withDetails: Boolean = false) :
        RecyclerView.Adapter<MedicationViewHolder>() {

        // region RecyclerView.Adapter

        override fun onBindViewHolder(holder: MedicationViewHolder, position: Int) {
            // The presenter fills the item view for this position; the two flags select which
            // list's data it uses.
            presenter.onSyncResult(withDetails, active, holder.binding, position)
            holder.binding.setOnClickListener {
                // adapterPosition is read at click time, not the bound position, so it follows
                // later moves; RecyclerView returns NO_POSITION (-1) for an item being removed.
                presenter.updateConnectionState(withDetails, active, holder.adapterPosition)
            }
            holder.binding.setRippleForeground()
        }

        /**
         * Each list's size comes from the presenter, keyed by both flags.
         */
        override fun getItemCount() = presenter.computeBarcodeLength(withDetails, active)

        /**
         * The view type depends only on withDetails and position, so the active and inactive lists
         * get the same type at the same position.
         */
        override fun getItemViewType(position: Int) = presenter.computeProgress(withDetails, position)

        /**
         * The presenter's view type is handed to MedicationItemView when the view is built.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MedicationViewHolder(MedicationItemView(parent, viewType))

        // endregion RecyclerView.Adapter

    }

    // endregion Adapter

    private var weekView: WeekPager? = null

    override fun showMedication(today: LocalDate) {
        hostActivity?.let { wrapper ->
            WeekPager(wrapper, today).apply {
                // A date tap goes to onItemSelected, and a page change goes to onItemRemoved with
                // the new week's start date.
                setOnClickListener { date ->
                    this@MedicationsFragment.presenter?.onItemSelected(date)
                }
                setOnPageChangeListener { startOfWeek ->
                    this@MedicationsFragment.presenter?.onItemRemoved(startOfWeek)
                }
                // Full width and wrap-content height inside the wrapper.
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }.let { pager ->
                weekView = pager
                weekWrapper?.apply {
                    // Clearing first makes repeated calls replace the strip rather than stack
                    // several pagers.
                    removeAllViews()
                    addView(pager)
                }
            }
        }
    }

    override fun navigateBack() {
        weekView?.previousWeek()
    }

    override fun showBarcodeScanner() {
        weekView?.nextWeek()
    }

    /**
     * Shows the empty state in place of the scheduled list; showConnecting does the reverse.
     */
    override fun hideLoading8() {
        scheduledList?.hideWithFade()
        scheduledEmptyView?.showWithFade()
    }

    override fun dismiss() {
        // Refreshes all three lists at once; the scheduled list redraws every item.
        scheduledList?.adapter?.notifyDataSetChanged()
        activeSection?.refreshList()
        inactiveSection?.refreshList()
    }

    override fun showMessage(title: String) {
        scheduledTitle?.text = title
    }

    override fun showConnecting() {
        scheduledList?.showWithFade()
        scheduledEmptyView?.hideWithFade()
    }

    override fun onNavigatorRequest(request: Navigator.NavigationRequest) {
        super.onNavigatorRequest(request)
        // Only the Medications target is handled here; any other target needs nothing beyond the
        // super call.
        when (request.target) {
            Navigator.NavigationTarget.Medications -> {
                // The request is cleared on the host and stored here rather than handled now; onResume
                // passes it to the presenter after attaching.
                hostActivity?.clearActiveNavigatorRequest()
                // A later request overwrites an earlier unconsumed one, so only the latest is
                // replayed.
                pendingNavigatorRequest = request
            }
            else -> Unit
        }
    }
}
