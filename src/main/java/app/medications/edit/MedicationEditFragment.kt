/*
 * Shows a form for creating or editing one medication entry, with a name, dosage, notes, a photo
 * and a list of schedule rows. In onCreate it reads a date and an optional statement id from its
 * arguments and receives a presenter and a file manager through injection. In onViewCreated it
 * wires each input and button to a presenter call. It hands itself, the date and the id to
 * presenter.showConfirmDialog on every onResume and calls presenter.detach on every onPause. The
 * presenter pushes state back through the MedicationEditView methods, and the nested adapter gets
 * its row count, view types and row rendering from the presenter.
 */
package app.medications.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.FileManager
import com.melmenex.myhealth.util.getThemeResourceId
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.popBackStackTimes
import com.melmenex.myhealth.util.loadImageFile
import com.melmenex.myhealth.util.loadImage
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R
import com.google.android.material.card.MaterialCardView
import medication.schedule.MedicationScheduleItemView
import app.di.AppComponent
import app.main.AppThemeAttrs
import java.io.File
import com.melmenex.myhealth.util.showToast
import com.melmenex.myhealth.util.popBackStackIfPossible
import javax.inject.Inject

/**
 * Every widget getter below runs findViewById again on each access and casts with as?, so it
 * returns null before onCreateView, after the view is destroyed, or on a type mismatch, and the
 * safe-call chains then skip the work.
 */
class MedicationEditFragment : ImagePickerFragment(), MedicationEditView {

    private val header get() = headerView
    private val deleteButton
        get() = view?.findViewById<View>(R.id.medicationEditFragmentDelete) as? ButtonView
    private val imageDeleteButton
        get() = view?.findViewById<View>(R.id.medicationEditFragmentImageDelete) as? ImageButton
    private val nameInput
        get() = view?.findViewById<View>(R.id.medicationEditFragmentName) as? TextInputView
    private val dosageValueInput
        get() = view?.findViewById<View>(R.id.medicationEditFragmentDosageValue) as? TextInputView
    private val dosageUnitInput
        get() = view?.findViewById<View>(R.id.medicationEditFragmentDosageUnit) as? TextInputView
    private val notesInput
        get() = view?.findViewById<View>(R.id.medicationEditFragmentNotes) as? TextInputView
    private val moreInfoLabel
        get() = view?.findViewById<View>(R.id.medicationEditFragmentMoreInfoLabel) as? BetterTextView
    private val scheduleLabel
        get() = view?.findViewById<View>(R.id.medicationEditFragmentScheduleLabel) as? BetterTextView
    private val image
        get() = view?.findViewById<View>(R.id.medicationEditFragmentImage) as? ImageView
    private val imageCard
        get() = view?.findViewById<View>(R.id.medicationEditFragmentImageCard) as? MaterialCardView
    private val imageHint
        get() = view?.findViewById<View>(R.id.medicationEditFragmentImageHint) as? BetterTextView
    private val scheduleList
        get() = view?.findViewById<View>(R.id.medicationEditFragmentScheduleList) as? RecyclerView
    private val scheduleAddButton
        get() = view?.findViewById<View>(R.id.medicationEditFragmentScheduleAdd) as? ButtonView

    private val bottomLayout
        get() = view?.findViewById<View>(R.id.medicationEditFragmentBottomLayout) as? ConstraintLayout

    /**
     * Resolves the view with id medicationEditFragmentToggleActive; its click goes to
     * onNoteChanged, and its text and loading state are set by setInstructions and
     * setDeleteEnabled.
     */
    private val imageDeleteAction
        get() = view?.findViewById<View>(R.id.medicationEditFragmentToggleActive) as? ButtonView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All wiring inside this block (header, text-input injection, schedule adapter, image card
        // click) is skipped when hostActivity is null, while the listeners after the block are
        // still attached.
        hostActivity?.let {
            // A null statementId selects the create title and any id selects the edit title; the
            // header's action button calls presenter.refresh.
            header?.bind(
                    ctx = it,
                    title = if (statementId == null)
                        localize(R.string.medicationCreateTitle) else
                        localize(R.string.medicationEditTitle),
                    actionText = localize(R.string.medicationEditSaveButton)
            ) {
                presenter?.refresh()
            }
            nameInput?.injectDependencies(it.di)
            dosageUnitInput?.injectDependencies(it.di)
            dosageValueInput?.injectDependencies(it.di)
            notesInput?.injectDependencies(it.di)
            // The adapter is only installed when the presenter has already been injected, because
            // ScheduleAdapter needs a non-null contract; without it the list has no adapter and
            // the adapter?.notify calls below do nothing.
            presenter?.let { presenter ->
                scheduleList?.layoutManager = LinearLayoutManager(it)
                scheduleList?.adapter =
                        ScheduleAdapter(presenter, it.di)
            }
            imageCard?.setOnClickListener { onImageCardClicked(it) }
        }
        // Each listener reaches the presenter through the nullable getter, so events that fire
        // before injection are dropped.
        nameInput?.setOnTextChangeListener {
            presenter?.showError(it)
        }
        // The dosage value field reports a Double rather than text, and setCost writes one back
        // the same way.
        dosageValueInput?.setOnDoubleChangeListener { presenter?.setBudget(it) }
        dosageUnitInput?.setOnTextChangeListener { presenter?.showNotes(it) }
        moreInfoLabel?.setText(localize(R.string.medicationMoreInfoSectionTitle))
        scheduleLabel?.setText(localize(R.string.medicationScheduleSectionTitle))
        scheduleAddButton?.configure(localize(R.string.medicationScheduleAddButton)) {
            presenter?.onSaveClicked()
        }
        imageDeleteAction?.setOnClickListener { presenter?.onNoteChanged() }
        deleteButton?.configure(localize(R.string.medicationDeleteButton)) {
            presenter?.onDeleteClicked()
        }
        imageDeleteButton?.setOnClickListener { onImageDeleteClicked(it) }
        notesInput?.setOnTextChangeListener {
            presenter?.showName(it)
        }
    }

    private fun onImageDeleteClicked(it: View) {
        presenter?.showLoadingIndicator()
    }

    private fun onImageCardClicked(it: View) {
        presenter?.showProgress()
    }
    // PRESENTER VIEW CONTRACT

    override fun setName(displayName: String) {
        nameInput?.text = displayName
    }

    override fun showStatus(doseUnit: String) {
        dosageUnitInput?.text = doseUnit
    }

    override fun setInstructions(label: String) {
        imageDeleteAction?.text = label
    }

    override fun setFrequency(hint: String) {
        imageHint?.setText(hint)
    }

    override fun showAttachment(photoFile: File) {
        image?.loadImageFile(
                photoFile,
                cornerRadius = 5
        )
    }

    /**
     * An empty string shows a drawable resolved from the app theme via getThemeResourceId; any
     * other string goes to loadImage as the source, with the same corner radius of 5 that
     * showAttachment uses.
     */
    override fun setDosage(thumbnail: String) {
        if (thumbnail.isEmpty()) {
            context?.let {
                image?.setImageResource(
                        it.getThemeResourceId(AppThemeAttrs.AppTheme, 55)
                )
            }
        } else {
            image?.loadImage(
                    thumbnail,
                    cornerRadius = 5
            )
        }
    }

    /**
     * setRepeatCount, setColor and setCount only notify the adapter of an insert, a change or a
     * removal at the index given; the presenter must already have changed the data behind count
     * and renderItem, or RecyclerView sees item counts that do not match.
     */
    override fun setRepeatCount(index: Int) {
        scheduleList?.adapter?.notifyItemInserted(index)
    }

    override fun setSaveLoading(loading: Boolean) {
        header?.setActionLoading(loading)
    }

    override fun setColor(index: Int) {
        scheduleList?.adapter?.notifyItemChanged(index)
    }

    override fun setSaveEnabled(enabled: Boolean) {
        header?.setActionEnabled(enabled)
    }

    override fun setNotes(reasonForUse: String) {
        notesInput?.text = reasonForUse
    }

    /**
     * The enabled flag drives the button's loading state, not its enabled state.
     */
    override fun setDeleteEnabled(enabled: Boolean) {
        imageDeleteAction?.setLoading(enabled)
    }

    override fun showTitle(message: String) {
        context?.showToast(message)
    }

    /**
     * close pops the back stack once when possible, while navigateUp pops two entries.
     */
    override fun close() {
        hostActivity?.popBackStackIfPossible(true)
    }

    /**
     * Overrides the base fragment's header property; the private header getter above delegates to
     * this lookup.
     */
    override val headerView: HeaderView? get() {
        return view?.findViewById<View>(R.id.medicationEditFragmentHeader) as? HeaderView
    }

    override fun setCost(cost: Double?) {
        dosageValueInput?.double = cost
    }

    override fun setCount(count: Int) {
        scheduleList?.adapter?.notifyItemRemoved(count)
    }

    /**
     * Opens the picker provided by ImagePickerFragment; the chosen file arrives in
     * onImageSelected.
     */
    override fun onSaveStarted() {
        showImagePicker()
    }

    override fun navigateUp() {
        hostActivity?.popBackStackTimes(2)
    }

    override fun setNameError(s: String?) {
        nameInput?.error = s
    }

    override fun setStrength(s: String?) {
        dosageValueInput?.error = s
    }

    /**
     * Starts empty and is replaced in onCreate; it and statementId are passed to the presenter on
     * every resume.
     */
    private var date = ""
    private var statementId: String? = null

    /**
     * Both lateinit fields are filled by injectMedicationEditFragment in onCreate; the getters
     * below guard them with isInitialized so that reads before then give null instead of throwing.
     */
    @Inject
    lateinit var injectedPresenter: MedicationEditPresenter

    @Inject
    lateinit var injectedFileRoutines: FileManager

    // Null until the dependencies have been injected
    private val presenter: MedicationEditContract?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    private val photoRoutines: FileManager?
        get() = if (::injectedFileRoutines.isInitialized) injectedFileRoutines else null

    /**
     * The order matters: arguments are read, then injection runs, and only then can photoRoutines
     * be non-null and reach setFileRoutines in the base class.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing date becomes an empty string, while a missing statement id stays null, which
        // means create mode.
        arguments?.getString(DATE_KEY).orEmpty().let { date = it }
        arguments?.getString(STATEMENT_KEY).let { statementId = it }
        hostActivity?.di?.injectMedicationEditFragment(this)
        photoRoutines?.let { setFileRoutines(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.medication_edit_fragment, container, false)

    /**
     * The presenter gets this fragment on every resume, and a pending photo is passed only after
     * that call; photoFile is then cleared so each selection is delivered once.
     */
    override fun onResume() {
        super.onResume()
        presenter?.showConfirmDialog(this, date, statementId)
        photoFile?.let {
            presenter?.showImage(it)
        }
        photoFile = null
    }

    /**
     * Pairs with the showConfirmDialog call in onResume, so the presenter holds the view only
     * while the fragment is resumed.
     */
    override fun onPause() {
        super.onPause()
        presenter?.detach()
    }

    /**
     * Written by onImageSelected and read and cleared by onResume.
     */
    private var photoFile: File? = null

    /**
     * Rebinds every schedule row through notifyDataSetChanged.
     */
    override fun showPhotoPicker() {
        scheduleList?.adapter?.notifyDataSetChanged()
    }

    override fun onImageSelected(file: File) {
        super.onImageSelected(file)
        // Only stored here; it is delivered to the presenter in onResume.
        photoFile = file
    }

    /**
     * These four methods only toggle the visibility of the image delete button or the bottom
     * layout.
     */
    override fun hideKeyboard() {
        imageDeleteButton?.showView()
    }

    override fun showDeleteDialog() {
        bottomLayout?.showView()
    }

    override fun showNameError() {
        bottomLayout?.hideView()
    }

    override fun showSaved() {
        imageDeleteButton?.hideView()
    }

    // ITEM VIEW

    class ScheduleItemViewHolder(val view: MedicationScheduleItemView) : RecyclerView.ViewHolder(view)

    /**
     * Holds no row data of its own; the presenter supplies the count, the view types and the
     * rendering, and gets every row event back.
     */
    class ScheduleAdapter(private val presenter: MedicationEditContract, private val dependencies: AppComponent)
        : RecyclerView.Adapter<ScheduleItemViewHolder>() {

        /**
         * Listeners are replaced on each bind and read holder.adapterPosition when they fire
         * rather than the bound position, so rows moved by later inserts or removals report their
         * current index, or RecyclerView.NO_POSITION (-1) while the row is being removed.
         */
        override fun onBindViewHolder(holder: ScheduleItemViewHolder, position: Int) {
            presenter.renderItem(holder.view, position)
            holder.view.setOnAddTimeClickListener {
                presenter.showCount(holder.adapterPosition)
            }
            holder.view.setOnRemoveListener {
                presenter.showMessage(holder.adapterPosition)
            }
            holder.view.setOnDayClickedListener {
                presenter.showScheduleDate(it, holder.adapterPosition)
            }
            // Forwards the changed reminder, the row position and the new checked state in that
            // order.
            holder.view.setOnRemindersChangeListener { check, checked ->
                presenter.setTimeRange(check, holder.adapterPosition, checked)
            }
            // Passes the time and the time index from the item view together with the row
            // position.
            holder.view.setOnTimeChangeListener { time, i ->
                presenter.showReminderTime(time, i, holder.adapterPosition)
            }
            holder.view.setOnRemoveTimeListener {
                presenter.setRange(it, holder.adapterPosition)
            }
        }

        /**
         * Each holder wraps a new MedicationScheduleItemView built from the parent and the
         * activity's component.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ScheduleItemViewHolder(MedicationScheduleItemView(parent, dependencies))

        /**
         * The count comes from the presenter, so it must already match any notifyItem call the
         * presenter triggers.
         */
        override fun getItemCount() = presenter.count

        override fun getItemViewType(position: Int) = presenter.getItemViewType(position)
    }

    companion object Factory {

        private const val DATE_KEY = "com.melmenex.myhealth.ui.medications.edit.date"
        private const val STATEMENT_KEY = "com.melmenex.myhealth.ui.medications.edit.statementId"

        /**
         * For example, newInstance(d) stores only DATE_KEY, so onCreate leaves statementId null
         * and the header shows the create title; newInstance(d, id) stores both keys and selects
         * the edit title.
         */
        fun newInstance(date: String, statementId: String? = null): MedicationEditFragment {
            val args = Bundle()
            args.putString(DATE_KEY, date)
            statementId?.let { args.putString(STATEMENT_KEY, it) }
            return MedicationEditFragment().apply { arguments = args }
        }
    }
}
