/*
 * Shows the details of one appointment and lets the user open its location in a map or join its
 * video call. newInstance puts the appointment id into the fragment arguments. onCreate asks the
 * host activity to inject the presenter. onViewCreated wires the click handlers and attaches the
 * presenter with this view and the id. From then on the presenter fills in text, visibility and
 * styling through the AppointmentDetailsView methods, until onDetach detaches it. Every view
 * getter calls findViewById on each access, so each method does nothing while no view exists.
 */
package appointment.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.video.VideoActivity2
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.util.getTintedDrawable
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.openLocationInMap
import com.melmenex.myhealth.util.popBackStackIfPossible
import com.melmenex.myhealth.util.setStrikeThrough
import com.melmenex.myhealth.util.setUnderline
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R
import com.google.android.material.card.MaterialCardView
import javax.inject.Inject

class AppointmentDetailsFragment : ImagePickerFragment(), AppointmentDetailsView {

    @Inject
    lateinit var injectedPresenter: AppointmentDetailsPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the host activity or its di is null, injectedPresenter stays uninitialized and the
        // presenter getter returns null. In that case the attach call and every click handler
        // below silently do nothing.
        hostActivity?.di?.injectAppointmentDetailsFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.appointment_details_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        hostActivity?.let {
            headerView?.bind(it, localize(R.string.appointmentDetails))
        }

        // The back button is hidden here, but it still gets an icon and a click handler further
        // down, so showing it again needs no extra setup.
        backButton?.hideView()
        titleCard?.hideView()
        titleView?.text = localize(R.string.appointmentDetails)

        locationView?.let {
            it.setUnderline()
            // The presenter decides what a location tap does and may answer by calling
            // openLocationMap.
            it.setOnClickListener { presenter?.onLocationClicked() }
        }

        joinButton?.let {
            it.text = localize(R.string.appointmentJoinButton)
            // Joining is left to the presenter, which may answer by calling openVideoCall with the
            // channel and appointment ids.
            it.setOnClickListener { presenter?.onJoinVideoClicked() }
        }

        okayButton?.let {
            it.text = localize(R.string.okayButton)
            it.setOnClickListener {
                // Uses the same back-stack call as the back button, so Okay and Back leave the
                // screen the same way.
                hostActivity?.popBackStackIfPossible(true)
            }
        }

        context?.let { ctx ->
            backButton?.let {
                it.setImageDrawable(getTintedDrawable(ctx, R.drawable.ic_arrow_back, R.color.dusk_blue))
                it.setOnClickListener {
                    hostActivity?.popBackStackIfPossible(true)
                }
            }
        }

        // Without arguments or without the id key, the presenter is never attached and the screen
        // keeps its layout defaults plus the labels set above.
        arguments?.getString(EXTRA_APPOINTMENT_ID)?.let {
            presenter?.attach(this, it)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Pairs with the attach call in onViewCreated. Calls from the presenter after this point
        // find no view, so they do nothing.
        presenter?.detach()
    }

    override fun setPractitionerName(provider: String) {
        providerView?.text = provider
    }

    override fun setDateText(date: String) {
        dateView?.text = date
    }

    override fun setTimeText(time: String) {
        timeView?.text = time
    }

    override fun setNotes(notes: String) {
        notesView?.text = notes
    }

    override fun setLocationText(location: String) {
        locationView?.text = location
    }

    override fun showErrorMessage(message: String, onRetry: () -> Unit) {
        showSnackbar(message, onRetry)
    }

    override fun showLocation() {
        // The location icon and text are always shown or hidden as a pair.
        listOf(locationIcon, locationView).forEach { it?.showView() }
    }

    override fun hideLocation() {
        listOf(locationIcon, locationView).forEach { it?.hideView() }
    }

    override fun openLocationMap(location: String) {
        hostActivity?.openLocationInMap(location)
    }

    override fun showVideoSection() {
        joinButton?.showView()
    }

    override fun hideVideoSection() {
        joinButton?.hideView()
    }

    override fun setJoinHint(hint: String) {
        joinButtonHint?.apply {
            text = hint
            // Empty text uses GONE, so the hint takes no space. For example, "" is hidden and
            // "Opens soon" is visible.
            visibility = if (hint.isNotEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun showJoinButton() {
        // This only enables or disables the button. Whether it is shown at all is set separately
        // by showVideoSection and hideVideoSection.
        joinButton?.setButtonEnabled(true)
    }

    override fun hideJoinButton() {
        joinButton?.setButtonEnabled(false)
    }

    override fun openVideoCall(channelId: String, appointmentId: String) {
        hostActivity?.let {
            // The appointment id is passed as a named argument, while the channel id is passed by
            // position.
            it.startActivity(VideoActivity2.createIntent(it, channelId, appointmentId = appointmentId))
        }
    }

    override fun setCancelled(cancelled: Boolean) {
        // These are the same five text fields that setInProgress recolors, so cancellation and
        // progress styling can apply together.
        listOf(providerView, dateView, timeView, notesView, locationView).forEach { it?.setStrikeThrough(cancelled) }
    }

    override fun setInProgress(inProgress: Boolean) {
        // true selects the dusk blue icon set for all five rows, and false selects the charcoal
        // grey set.
        when (inProgress) {
            true -> {
                providerIcon?.setImageResource(R.drawable.ic_ico_provider_dusk_blue)
                dateIcon?.setImageResource(R.drawable.ic_ico_calendar_empty_dusk_blue)
                timeIcon?.setImageResource(R.drawable.ic_ico_clock_dusk_blue)
                notesIcon?.setImageResource(R.drawable.ic_ico_note_dusk_blue)
                locationIcon?.setImageResource(R.drawable.ic_ico_location_dusk_blue)
            }

            else -> {
                providerIcon?.setImageResource(R.drawable.ic_ico_provider_charcoal_grey)
                dateIcon?.setImageResource(R.drawable.ic_ico_calendar_empty_charcoal_grey)
                timeIcon?.setImageResource(R.drawable.ic_ico_clock_charcoal_grey)
                notesIcon?.setImageResource(R.drawable.ic_ico_note_charcoal_grey)
                locationIcon?.setImageResource(R.drawable.ic_ico_location_charcoal_grey)
            }
        }
        context?.let { ctx ->
            listOf(providerView, dateView, timeView, notesView, locationView).forEach {
                // true gives dark_grey text and false gives slate_grey. When context is null the
                // text colors are skipped, but the icons above have already changed.
                it?.setTextColor(ContextCompat.getColor(ctx, if (inProgress) R.color.dark_grey else R.color.slate_grey))
            }
        }
    }

    // Null until the presenter has been injected
    private val presenter: AppointmentDetailsActions? get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    /**
     * Looked up again on each access, with no caching. It is null before onCreateView and after
     * the view is destroyed.
     */
    override val headerView: HeaderView? get() = view?.findViewById(R.id.appointmentDetailsFragmentHeader)

    private val titleCard: MaterialCardView? get() = view?.findViewById(R.id.appointmentDetailsFragmentTitleCard)
    private val backButton: ImageButton? get() = view?.findViewById(R.id.appointmentDetailsFragmentBack)
    private val titleView: BetterTextView? get() = view?.findViewById(R.id.appointmentDetailsFragmentTitle)

    private val okayButton: ButtonView? get() = view?.findViewById(R.id.appointmentDetailsFragmentOkay)
    private val joinButton: ButtonView? get() = view?.findViewById(R.id.appointmentDetailsFragmentJoinButton)
    private val joinButtonHint: BetterTextView? get() = view?.findViewById(R.id.appointmentDetailsFragmentJoinButtonHint)

    private val providerIcon: ImageView? get() = view?.findViewById(R.id.appointmentDetailsFragmentProviderIcon)
    private val dateIcon: ImageView? get() = view?.findViewById(R.id.appointmentDetailsFragmentDateIcon)
    private val timeIcon: ImageView? get() = view?.findViewById(R.id.appointmentDetailsFragmentTimeIcon)
    private val locationIcon: ImageView? get() = view?.findViewById(R.id.appointmentDetailsFragmentLocationIcon)
    private val notesIcon: ImageView? get() = view?.findViewById(R.id.appointmentDetailsFragmentNotesIcon)

    private val providerView: BetterTextView? get() = view?.findViewById(R.id.appointmentDetailsFragmentProvider)
    private val dateView: BetterTextView? get() = view?.findViewById(R.id.appointmentDetailsFragmentDate)
    private val timeView: BetterTextView? get() = view?.findViewById(R.id.appointmentDetailsFragmentTime)
    private val locationView: BetterTextView? get() = view?.findViewById(R.id.appointmentDetailsFragmentLocation)
    private val notesView: BetterTextView? get() = view?.findViewById(R.id.appointmentDetailsFragmentNotes)

    companion object {
        // The same key is written by newInstance and read in onViewCreated, so the two must stay
        // in step.
        const val EXTRA_APPOINTMENT_ID = "com.melmenex.myhealth.ui.appointments.detail.appointmentId"

        // The id travels in the arguments Bundle, which the framework restores when it recreates
        // the fragment. A plain constructor field would be lost at that point.
        fun newInstance(id: String) = AppointmentDetailsFragment().apply {
            arguments = Bundle().apply { putString(EXTRA_APPOINTMENT_ID, id) }
        }
    }
}
