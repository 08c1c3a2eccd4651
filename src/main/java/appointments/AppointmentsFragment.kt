/*
 * Runs the appointments screen: a header plus two SectionView lists, upcoming and past, each fed
 * by an AppointmentsAdapter that hands item count, view type and binding to the injected
 * presenter. The presenter is injected in onCreate through the host activity, attached in onResume
 * and detached in onDestroyView. Every use of the presenter is guarded, so nothing happens if
 * injection never ran. The presenter drives the screen back through the AppointmentsView
 * callbacks, which refresh both lists, toggle the past section, show errors, and open the details
 * screen or a video activity.
 */
package appointments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import appointment.details.AppointmentDetailsFragment
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.video.VideoActivity2
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.SectionView
import com.melmenex.myhealth.util.replaceFragment
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.hideView
import com.centivo.participant.R
import javax.inject.Inject
import navigation.Navigator

class AppointmentsFragment : ImagePickerFragment(), AppointmentsView {

    @Inject
    lateinit var injectedPresenter: AppointmentsPresenter

    /**
     * Keeps the lateinit property from throwing when it is read before injection or without it;
     * callers treat null as having no presenter.
     */
    private fun getListPresenter(): AppointmentsContract? {
        return if (::injectedPresenter.isInitialized) injectedPresenter else null
    }

    /**
     * Returns null when the fragment has no view, the id is absent, or the view is not a
     * SectionView.
     */
    private fun findUpcomingSection() =
        try {
            (view?.findViewById<View>(R.id.appointmentsFragmentUpcomingSection) as? SectionView)
        } catch (e: ClassCastException) {
            null
        }

    private fun findPastSection() =
        try {
            (view?.findViewById<View>(R.id.appointmentsFragmentPastSection) as? SectionView)
        } catch (e: ClassCastException) {
            null
        }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Runs after super.onCreate; the presenter stays uninitialized if there is no host activity or
        // di.
        hostActivity?.di?.injectAppointmentsFragment(this)
    }

    override fun onResume() {
        super.onResume()
        // Paired with the detach in onDestroyView().
        getListPresenter()?.attach(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getListPresenter()?.detach()
    }

    /**
     * The request is cleared even when it carries no id, so an Appointments request without an id
     * is used up with no navigation. Other targets get only the superclass handling.
     */
    override fun onNavigatorRequest(request: Navigator.NavigationRequest) {
        super.onNavigatorRequest(request)
        when (request.target) {
            Navigator.NavigationTarget.Appointments -> {
                // Appointment details
                request.id?.let {
                    showAppointmentDetails(it)
                }
                // ...Clear navigator request
                hostActivity?.clearActiveNavigatorRequest()
            }
            else -> {}
        }
    }

    override val headerView: HeaderView? get() =
        try { view?.findViewById<View>(R.id.appointmentsFragmentHeader) as? HeaderView } catch (e:ClassCastException) { null }

    /**
     * Only the past section is toggled; the upcoming section stays the same in both the content
     * and empty states.
     */
    override fun showContent() {
        findPastSection()?.apply { showView() }
    }

    override fun showEmptyState() {
        findPastSection()?.apply { hideView() }
    }

    override fun showError(errorMessage: String) {
        showSnackbar(errorMessage)
    }

    /**
     * Refreshes both sections one after the other; a missing section is skipped.
     */
    override fun refreshList() {
        findUpcomingSection()?.refreshList()
        findPastSection()?.refreshList()
    }

    /**
     * Does nothing if the fragment has no host activity.
     */
    override fun openVideoChannel(channelId:String, appointmentId:String) {
        hostActivity?.let { activity ->
            activity.startActivity(VideoActivity2.createIntent(activity, channelId, appointmentId = appointmentId))
        }
    }

    override fun showAppointmentDetails(appointmentId:String) {
        hostActivity?.apply {
            replaceFragment(
                AppointmentDetailsFragment.newInstance(appointmentId)
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.appointments_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Header
        hostActivity?.apply {
            headerView?.run { bind(this@apply, localize(R.string.appointments)) }
        }

        // Lists - upcoming and past
        getListPresenter()?.apply {
            // Adapters are created only when a presenter exists. false marks the upcoming list and
            // true the past list, and both adapters share the same presenter.
            findUpcomingSection()?.setListAdapter(AppointmentsAdapter(false, this))
            findPastSection()?.setListAdapter(AppointmentsAdapter(true, this))
        }
    }

    /**
     * Holds no data of its own: isPast is passed to every presenter call, so one presenter can
     * serve both lists with separate counts and items.
     */
    class AppointmentsAdapter(
        private val isPast:Boolean,
        private val presenter: AppointmentsContract
    ) : RecyclerView.Adapter<AppointmentDayViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppointmentDayViewHolder {

            // view type 0 is the loading skeleton
            val layoutId = if(viewType == 0) {
                // Any view type other than 0 uses the regular item layout; for example, if
                // presenter.getItemViewType returns 1, appointments_list_item is inflated.
                R.layout.appointments_list_item_skeleton
            } else {
                R.layout.appointments_list_item
            }
            val view = LayoutInflater
                .from(parent.context)
                .inflate(layoutId, parent, false)
            // Skeleton and regular rows use the same holder type, which also receives the
            // presenter and the isPast flag.
            return AppointmentDayViewHolder(view, presenter, isPast)
        }

        override fun onBindViewHolder(holder: AppointmentDayViewHolder, position: Int) {
            presenter.bindItem(holder, position, isPast)
        }

        override fun getItemViewType(position: Int): Int = presenter.getItemViewType(position, isPast)

        override fun getItemCount(): Int = presenter.getItemCount(isPast)
    }
}
