/*
 * Runs the screen for creating or editing a journal entry. The fragment wires a header save
 * action, a date input, an entry-type select, a notes field, a horizontal attachments list and a
 * delete button, and forwards each user change to the presenter. The presenter is attached with
 * the optional entry id once the view exists and detached when the view is destroyed. In between,
 * it pushes state back through the JournalEntryView overrides. Every view is looked up again from
 * the current view on each access, so calls made while no view exists do nothing.
 */
package com.melmenex.myhealth.ui.journal.edit

import org.threeten.bp.LocalDateTime
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.data.SelectOption
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.recyclerview.GenericViewHolder
import com.melmenex.myhealth.ui.widgets.recyclerview.SpacingDecoration
import com.melmenex.myhealth.ui.widgets.select.SelectInputView
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.FileManager
import com.melmenex.myhealth.util.disableViewDelayed
import com.melmenex.myhealth.util.enableViewDelayed
import com.melmenex.myhealth.util.popBackStackIfPossible
import com.melmenex.myhealth.util.setRippleForeground
import com.centivo.participant.R
import java.io.File

class JournalEditFragment : ImagePickerFragment(), JournalEntryView {

    companion object {
        /**
         * A null entryId leaves the argument unset, and onViewCreated then treats the screen as a
         * new entry rather than an edit.
         */
        fun newInstance(entryId: String?) = JournalEditFragment().apply {
            arguments = Bundle().also { b ->
                entryId?.run {
                    b.putString("com.melmenex.myhealth.ui.journal.edit.entryId", entryId)
                }
            }

        }
    }

    /**
     * Set by dependency injection in onCreate and read only through fileRoutinesOrNull.
     */
    lateinit var injectedFileRoutines: FileManager
    private var entryId: String? = null
    lateinit var injectedPresenter: JournalEditPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If hostActivity or its di is null, neither lateinit field gets set, and every
        // presenterOrNull call below quietly does nothing.
        hostActivity?.di?.injectJournalEditFragment(this)
        // Passes the file routines on only when injection actually set them.
        fileRoutinesOrNull?.run { setFileRoutines(this) }
        entryId = arguments?.getString("com.melmenex.myhealth.ui.journal.edit.entryId")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.journal_edit_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing entry id selects the newEntry title, and any id selects the edit title.
        val headerTitle =
            (if (entryId == null) localize(R.string.newEntry) else localize(R.string.edit))
        hostActivity?.let { activity ->
            headerView?.run {
                // The header's action is labelled with the save text, and tapping it asks the
                // presenter to save.
                bind(
                    activity,
                    headerTitle,
                    localize(R.string.saveButton)
                ) { presenterOrNull?.saveClicked() }
            }

            attachmentsList?.run {
                layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                addItemDecoration(SpacingDecoration(this, 10))
                presenterOrNull?.run {
                    // The adapter exists only when a presenter is injected; otherwise
                    // refreshAttachments and refreshAttachmentAt find no adapter and do nothing.
                    adapter = AttachmentAdapter(this)
                }

            }

            dateInput?.run {
                // The date input receives the activity's dependency container before its label and
                // listener are set below.
                injectDependencies(activity.di)
            }
        }


        dateInput?.run {
            setLabelAndDatetimeListener(localize(R.string.date)) {
                presenterOrNull?.setDatetime(it)
            }
        }

        typeSelect?.run {
            configure(
                label = localize(R.string.entryType)
            ) {
                // A cleared selection arrives as null and is sent to the presenter as an empty
                // group id.
                presenterOrNull?.setGroupId(it?.value ?: "")
            }
        }

        attachmentsLabel?.setText(localize(R.string.attachments))
        notesInput?.run {
            setLabelAndTextListener(localize(R.string.composeJournalEntryHere)) {
                presenterOrNull?.setNotes(it)
            }
        }

        deleteButton?.run {
            configure(
                buttonText = localize(R.string.deleteButton)
            ) {
                presenterOrNull?.deleteClicked()
            }
        }

        // Attach runs last, so the state the presenter pushes back lands on inputs that already
        // have their labels and listeners.
        presenterOrNull?.run {
            attach(this@JournalEditFragment, entryId)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the attach in onViewCreated, so the presenter never holds this fragment once
        // its view is gone.
        presenterOrNull?.run {
            detach()
        }
    }

    override fun enableDeleteButton() {
        deleteButton?.run {
            enableViewDelayed(this)
        }
    }

    override fun refreshAttachments() {
        attachmentsList?.run {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Overrides the base class property, so base-class code also finds the header by this id; the
     * safe cast yields null if the view is absent or of another type.
     */
    override val headerView: HeaderView? get() {
        return view?.findViewById<View>(R.id.journalEditFragmentHeader) as? HeaderView
    }

    /**
     * Rebinds a single attachment instead of the whole list, as refreshAttachments does.
     */
    override fun refreshAttachmentAt(position: Int) {
        attachmentsList?.run {
            adapter?.notifyItemChanged(position)
        }
    }

    override fun setDatetime(datetime: LocalDateTime) {
        dateInput?.run {
            this.datetime = datetime
        }
    }

    override fun setGroups(options: List<SelectOption<String>>) {
        typeSelect?.run {
            this.options = options
        }
    }

    override fun setNotes(value: String) {
        notesInput?.run {
            text = value
        }
    }

    override fun setSaveEnabled(enabled: Boolean) {
        headerView?.run {
            setActionEnabled(enabled)
        }
    }

    override fun setBusy(busy: Boolean) {
        headerView?.run {
            setActionLoading(busy)
        }
    }

    override fun disableDeleteButton() {
        deleteButton?.run {
            disableViewDelayed(this)
        }
    }

    override fun setGroupId(id: String) {
        typeSelect?.run {
            value = id
        }
    }

    /**
     * The base class handles the picked file first; the presenter then adds the same file as a
     * local attachment.
     */
    override fun onImageSelected(file: File) {
        super.onImageSelected(file)
        presenterOrNull?.run {
            addLocalAttachment(file)
        }
    }

    private val dateInput
        get() = view?.findViewById<View>(R.id.journalEditFragmentDate) as? TextInputView
    /**
     * The type argument cannot be checked at runtime, so the cast only verifies SelectInputView,
     * and the warning is suppressed.
     */
    @Suppress("UNCHECKED_CAST")
    private val typeSelect
        get() = view?.findViewById<View>(R.id.journalEditFragmentType) as? SelectInputView<String>
    private val attachmentsList
        get() = view?.findViewById<View>(R.id.journalEditFragmentAttachments) as? RecyclerView
    private val attachmentsLabel
        get() = view?.findViewById<View>(R.id.journalEditFragmentAttachmentsLabel) as? BetterTextView
    private val notesInput
        get() = view?.findViewById<View>(R.id.journalEditFragmentNotes) as? TextInputView

    private val deleteButton
        get() = view?.findViewById<View>(R.id.journalEditFragmentDelete) as? ButtonView
    /**
     * The isInitialized check keeps an unset lateinit from throwing on access.
     */
    private val presenterOrNull: JournalAttachmentsView?
        get() = if (this@JournalEditFragment::injectedPresenter.isInitialized) injectedPresenter else null
    private val fileRoutinesOrNull: FileManager?
        get() = if (this@JournalEditFragment::injectedFileRoutines.isInitialized) injectedFileRoutines else null

    /**
     * Leaving the screen is done by popping the host activity's back stack when that is possible.
     */
    override fun close() {
        hostActivity?.run {
            popBackStackIfPossible(true)
        }
    }


    /**
     * Holds no attachment data itself: the item count, the rendering and the click handling all go
     * to the presenter.
     */
    class AttachmentAdapter(private val presenter: JournalAttachmentsView) :
        RecyclerView.Adapter<GenericViewHolder<JournalAttachmentItemView>>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): GenericViewHolder<JournalAttachmentItemView> {
            // getItemViewType is not overridden, so viewType is always RecyclerView's default of
            // 0.
            return GenericViewHolder(JournalAttachmentItemView(parent, viewType))
        }

        override fun getItemCount(): Int = presenter.count
        override fun onBindViewHolder(
            holder: GenericViewHolder<JournalAttachmentItemView>,
            position: Int
        ) {
            presenter.renderItem(holder.contentView, position)
            // The position is read when the click happens, not captured at bind time, so it stays
            // current after items shift; it can be NO_POSITION while an item is being removed.
            holder.contentView.setOnClickListener {
                presenter.onItemClick(holder.adapterPosition)

            }
            holder.contentView.setRippleForeground()
        }

    }
}
