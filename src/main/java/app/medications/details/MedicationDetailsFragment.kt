/*
 * Shows one medication's details and passes user actions to a presenter. onCreate reads the
 * statement id, date and optional scheduler id from the arguments and asks the host activity's
 * injector for the presenter. onViewCreated wires the buttons, header and pager to presenter
 * calls. onResume hands the presenter this view with the ids through saveMeal, and onPause
 * detaches it; in between, the presenter drives the screen through the SaveMealView overrides,
 * which set text, fade widgets in or out, toggle loading states or replace this fragment. Each
 * widget and the presenter are read through nullable getters, so calls made while they are absent
 * do nothing.
 */
package app.medications.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import app.medication.take.MedicationTakeDialog
import app.medications.edit.MedicationEditFragment
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.AttributeView
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.PagerView
import com.melmenex.myhealth.util.TransitionType
import com.melmenex.myhealth.util.showWithFade
import com.melmenex.myhealth.util.hideWithFade
import com.melmenex.myhealth.util.getThemeResourceId
import com.melmenex.myhealth.util.loadImage
import com.melmenex.myhealth.util.replaceFragment
import com.melmenex.myhealth.util.setTextOrHide
import com.melmenex.myhealth.util.setVisible
import com.centivo.participant.R
import javax.inject.Inject
import medications.history.MedicationHistoryFragment
import org.threeten.bp.LocalTime

/**
 * Acts as the pager's listener through onNextClick and onPreviousClick, and as the SaveMealView
 * that the presenter calls back.
 */
class MedicationDetailsFragment : ImagePickerFragment(), PagerView.PagerListener, SaveMealView {

    /**
     * Stays "" when the argument is missing; it is sent to the presenter and used by showItems.
     */
    private var statementId: String = ""
    /**
     * Null when newInstance got no scheduler id, because the key is then never written to the
     * bundle.
     */
    private var schedulerId: String? = null

    /**
     * Passed on unparsed to the presenter as dateText.
     */
    private var date = ""

    /**
     * Created only in onViewCreated and only when a host activity exists; until then
     * showItemDetails does nothing.
     */
    private var timePicker: MedicationTakeDialog? = null

    /**
     * Filled by injectMedicationDetailsFragment in onCreate; reading it before then would throw,
     * so other code goes through presenterOrNull.
     */
    @Inject lateinit var injectedPresenter: MedicationDetailsPresenter

    // Only available once the presenter has been injected
    private val presenterOrNull: MedicationDetailsActions?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    /**
     * Each widget getter looks its view up by id again on every access and gives null when the
     * fragment has no view or the found view is of another type, so presenter callbacks after the
     * view is gone are ignored.
     */
    private val remindersInfo: AttributeView?
        get() = try { view?.findViewById<View>(R.id.medicationDetailsFragmentInfoReminders) as? AttributeView } catch (e: ClassCastException) { null }

    private val medicationsMissed: BetterTextView?
        get() = try { view?.findViewById<View>(
            R.id.medicationDetailsFragmentScheduleMissed
        ) as? BetterTextView } catch (e: ClassCastException) { null }

    private val carePlanSchedule: PagerView?
        get() = try { view?.findViewById<View>(
            R.id.medicationDetailsFragmentSchedulePager
        ) as? PagerView } catch (e: ClassCastException) { null }

    private val medicationsTaken: BetterTextView?
        get() = try { view?.findViewById<View>(
            R.id.medicationDetailsFragmentScheduleTaken
        ) as? BetterTextView } catch (e: ClassCastException) { null }

    private val medicationsTime: BetterTextView?
        get() = try { view?.findViewById<View>(
            R.id.medicationDetailsFragmentScheduleTime
        ) as? BetterTextView } catch (e: ClassCastException) { null }

    private val medicationsTotal: BetterTextView?
        get() = try { view?.findViewById<View>(
            R.id.medicationDetailsFragmentScheduleTotal
        ) as? BetterTextView } catch (e: ClassCastException) { null }

    private val flipLastTakenButton: ButtonView?
        get() = try { view?.findViewById<View>(
            R.id.medicationDetailsFragmentSkip
        ) as? ButtonView } catch (e: ClassCastException) { null }

    private val startedInfo: AttributeView?
        get() = try { view?.findViewById<View>(
            R.id.medicationDetailsFragmentInfoStarted
        ) as? AttributeView } catch (e: ClassCastException) { null }

    /**
     * Shown and hidden together with startedInfo by showErrorDetail and hideSaveButton.
     */
    private val startedInfoDivider: View?
        get() = try { view?.findViewById<View>(
            R.id.medicationDetailsFragmentInfoStartedDivider
        ) as? View } catch (e: ClassCastException) { null }

    private val takeButton: ButtonView?
        get() = try { view?.findViewById<View>(
            R.id.medicationDetailsFragmentTake
        ) as? ButtonView } catch (e: ClassCastException) { null }

    private val thumbnail: ImageView?
        get() = try { view?.findViewById<View>(
            R.id.medicationDetailsFragmentThumbnail
        ) as? ImageView } catch (e: ClassCastException) { null }

    private val addedByInfo: AttributeView?
        get() = try { view?.findViewById<View>(
            R.id.medicationDetailsFragmentInfoAddedBy
        ) as? AttributeView } catch (e: ClassCastException) { null }

    private val doseText: BetterTextView?
        get() = try { view?.findViewById<View>(
            R.id.medicationDetailsFragmentDosage
        ) as? BetterTextView } catch (e: ClassCastException) { null }

    private val flipTakenStatusButton: ButtonView?
        get() = try { view?.findViewById<View>(
            R.id.medicationDetailsFragmentFlipTakenStatus
        ) as? ButtonView } catch (e: ClassCastException) { null }

    /**
     * Overrides an inherited property so that the inherited code gets the header from this layout.
     */
    override val headerView: HeaderView?
        get() = try { view?.findViewById<View>(
            R.id.medicationDetailsFragmentHeader
        ) as? HeaderView } catch (e: ClassCastException) { null }

    private val historyButton: ButtonView?
        get() = try { view?.findViewById<View>(
            R.id.medicationDetailsFragmentHistory
        ) as? ButtonView } catch (e: ClassCastException) { null }

    private val lastTakenTitle: BetterTextView?
        get() = try { view?.findViewById<View>(
            R.id.medicationDetailsFragmentLastTakenLabel
        ) as? BetterTextView } catch (e: ClassCastException) { null }

    private val lastTakenText: BetterTextView?
        get() = try { view?.findViewById<View>(
            R.id.medicationDetailsFragmentLastTaken
        ) as? BetterTextView } catch (e: ClassCastException) { null }

    private val nameText: BetterTextView?
        get() = try { view?.findViewById<View>(
            R.id.medicationDetailsFragmentName
        ) as? BetterTextView } catch (e: ClassCastException) { null }

    private val lastDueTitle: BetterTextView?
        get() = try { view?.findViewById<View>(
            R.id.medicationDetailsFragmentNextDueLabel
        ) as? BetterTextView } catch (e: ClassCastException) { null }

    private val lastDueTitleText: BetterTextView?
        get() = try { view?.findViewById<View>(
            R.id.medicationDetailsFragmentNextDue
        ) as? BetterTextView } catch (e: ClassCastException) { null }

    private val notesContainer: LinearLayout?
        get() = try { view?.findViewById<View>(
            R.id.medicationDetailsFragmentNotesContainer
        ) as? LinearLayout } catch (e: ClassCastException) { null }

    private val notesTitle: BetterTextView?
        get() = try { view?.findViewById<View>(
            R.id.medicationDetailsFragmentNotesLabel
        ) as? BetterTextView } catch (e: ClassCastException) { null }

    private val notes: BetterTextView?
        get() = try { view?.findViewById<View>(
            R.id.medicationDetailsFragmentNotes
        ) as? BetterTextView } catch (e: ClassCastException) { null }

    /**
     * Builds instances and holds the bundle keys that onCreate reads back.
     */
    companion object Factory {
        private const val STATEMENT_ID = "com.melmenex.myhealth.ui.medications.details.statementId"
        private const val DATE = "com.melmenex.myhealth.ui.medications.details.date"
        private const val SCHEDULER_ID = "com.melmenex.myhealth.ui.medications.details.schedulerId"

        /**
         * With schedulerId null only two keys are stored, so onCreate's getString(SCHEDULER_ID)
         * returns null and schedulerId stays null.
         */
        fun newInstance(statementId: String, date: String, schedulerId: String?): MedicationDetailsFragment =
            MedicationDetailsFragment().apply {
                arguments = Bundle().apply {
                    putString(STATEMENT_ID, statementId)
                    putString(DATE, date)
                    schedulerId?.let { putString(SCHEDULER_ID, it) }
                }

            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing statement id or date becomes "", which the presenter then receives.
        statementId = arguments?.getString(STATEMENT_ID) ?: ""
        date = arguments?.getString(DATE) ?: ""
        schedulerId = arguments?.getString(SCHEDULER_ID)

        // Runs after the arguments are read; with no host activity nothing is injected and every
        // presenterOrNull call in this fragment is skipped.
        hostActivity?.di?.injectMedicationDetailsFragment(this)
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.medication_details_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        hostActivity?.let {
            // Binds the title and the edit button text; tapping the header's action calls refresh.
            headerView?.bind(it, localize(R.string.medicationDetailsTitle), localize(R.string.medicationDetailsEditButton)) {
                presenterOrNull?.refresh()
            }

            // The dialog is bound to the host activity, so it exists only while one is present.
            timePicker = MedicationTakeDialog(it)
        }

        // Each button below only forwards its tap to one presenter method; taps before injection
        // are dropped.
        flipLastTakenButton?.configure(localize(R.string.medicationDetailsSkipButton)) {
            presenterOrNull?.showDialog()
        }

        takeButton?.configure(localize(R.string.medicationDetailsTakeButton)) {
            presenterOrNull?.hideDialog()
        }

        flipTakenStatusButton?.setOnClickListener { presenterOrNull?.close() }

        historyButton?.configure(localize(R.string.medicationDetailsHistoryButton)) {
            presenterOrNull?.showProgress()
        }

        // Registers this fragment, as a PagerView.PagerListener, with the schedule pager.
        carePlanSchedule?.setOnClickListener(this)

        notesTitle?.setText(localize(R.string.medicationDetailsNotesLabel))
    }

    /**
     * Runs on every resume, including a return from the edit or history screens that this fragment
     * replaces itself with.
     */
    override fun onResume() {
        super.onResume()

        // Passes the ids read in onCreate. If arguments were missing, statementId and date are "" at
        // this point.
        presenterOrNull?.saveMeal(view = this, statementId = statementId, dateText = date, schedulerId = schedulerId)
    }

    override fun onPause() {
        super.onPause()

        // Pairs with the saveMeal call in onResume, so the presenter stops holding this view once the
        // fragment leaves that state.
        presenterOrNull?.detach()
    }

    /**
     * The pager's next callback goes to showItems and the previous callback to dismissDialog.
     */
    override fun onNextClick() {
        presenterOrNull?.showItems()
    }

    override fun onPreviousClick() {
        presenterOrNull?.dismissDialog()
    }

    override fun setName(name: String) {
        nameText?.text = name
    }

    override fun showSaved() {
        flipLastTakenButton?.showWithFade()
    }

    override fun showSavedMessage(label: String) {
        addedByInfo?.label = label
    }

    override fun showAddedByValue(value: String) {
        addedByInfo?.value = value
    }

    override fun showMessage(label: String) {
        carePlanSchedule?.text = label
    }

    /**
     * A null choice from the dialog is dropped, so onTimeChosen is only called with a real
     * LocalTime.
     */
    override fun showItemDetails(title: String, time: LocalTime?, onTimeChosen: (LocalTime) -> Unit) {
        timePicker?.showDialog(title, time) { chosen -> chosen?.let(onTimeChosen) }
    }

    override fun showTitleText(total: String) {
        // INVISIBLE keeps the slot's space when the text is hidden; the taken and missed counts
        // below do the same, while showTime and showDosage use the helper's default.
        medicationsTotal?.setTextOrHide(total, goneVisibility = View.INVISIBLE)
    }

    override fun showSaveButtonText(label: String) {
        remindersInfo?.label = label
    }

    override fun showRemindersValue(value: String) {
        remindersInfo?.value = value
    }

    /**
     * setSaveEnabled, setSaveVisible and setLoading each only pass the flag to one button's
     * loading state.
     */
    override fun setSaveEnabled(loading: Boolean) {
        takeButton?.setLoading(loading)
    }

    override fun setSaveVisible(loading: Boolean) {
        flipLastTakenButton?.setLoading(loading)
    }

    override fun clearInputs() {
        takeButton?.hideWithFade()
    }

    override fun showDone() {
        flipLastTakenButton?.hideWithFade()
    }

    /**
     * An empty string shows an image resource looked up from the theme; any other value, even
     * blank, is loaded as a URL with a corner radius of 5.
     */
    override fun showItemName(thumbnail: String) {
        if (thumbnail.isEmpty()) {
            // The theme lookup needs a context, so while the fragment is detached the thumbnail is
            // left unchanged.
            context?.also { mContest ->
                val initialImage = mContest.getThemeResourceId(R.styleable.AppTheme, 55)
                this.thumbnail?.setImageResource(initialImage)
            }
        } else {
            this.thumbnail?.loadImage(url = thumbnail, cornerRadius = 5)
        }

    }

    override fun setNotes(value: String) {
        // A blank value hides the whole notes container, label included; the text is still set, so
        // the old value does not stay behind.
        notesContainer?.setVisible(value.isNotBlank())

        notes?.text = value
    }

    override fun showItemMessage(date: String, statementId: String) {
        // Passes the date first and the statement id second, then replaces this fragment with a
        // horizontal transition.
        MedicationEditFragment.newInstance(date, statementId).also {
            hostActivity?.replaceFragment(it, transitionType = TransitionType.HORIZONTAL)
        }
    }

    override fun showKeyboard() {
        flipTakenStatusButton?.hideWithFade()
    }

    override fun showLabel(label: String) {
        flipTakenStatusButton?.let {
            it.text = label
            it.showWithFade()
        }
    }

    override fun setLoading(loading: Boolean) {
        flipTakenStatusButton?.setLoading(loading)
    }

    override fun showItems() {
        // Uses this fragment's own statementId, so an empty argument opens the history with "".
        hostActivity?.replaceFragment(MedicationHistoryFragment.newInstance(statementId), transitionType = TransitionType.HORIZONTAL)
    }

    /**
     * Fills in and fades in the started attribute and its divider; hideSaveButton fades both out
     * again.
     */
    override fun showErrorDetail(label: String, value: String) {
        startedInfo?.let {
            it.label = label
            it.value = value
            it.showWithFade()
        }
        startedInfoDivider?.showWithFade()
    }

    override fun showTitle(taken: String) {
        medicationsTaken?.setTextOrHide(taken, goneVisibility = View.INVISIBLE)
    }

    override fun showSubtitle(missed: String) {
        medicationsMissed?.setTextOrHide(missed, goneVisibility = View.INVISIBLE)
    }

    override fun showTime(time: String) {
        medicationsTime?.setTextOrHide(time)
    }

    override fun showDosage(dosage: String) {
        doseText?.setTextOrHide(dosage)
    }

    override fun showDialogTitle(s: String?) {
        // These four setters take nullable text and hand null on to setTextOrHide.
        lastTakenText?.setTextOrHide(s)
    }

    override fun showCategory(s: String?) {
        lastTakenTitle?.setTextOrHide(s)
    }

    override fun showNextDue(s: String?) {
        lastDueTitleText?.setTextOrHide(s)
    }

    override fun showNextDueLabel(s: String?) {
        lastDueTitle?.setTextOrHide(s)
    }

    override fun hideSaveButton() {
        startedInfo?.hideWithFade()
        startedInfoDivider?.hideWithFade()
    }

    override fun showTakeButton() {
        // Reverses clearInputs, which fades the same take button out.
        takeButton?.showWithFade()
    }
}
