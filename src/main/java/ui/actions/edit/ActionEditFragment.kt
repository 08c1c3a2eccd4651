/*
 * Screen for editing an action's name and its reminder schedules, acting as the view half of a
 * presenter pair. newInstance stores the action id and name in the arguments, onCreate injects the
 * presenter and reads them back, and onViewCreated wires the header save button, name field, add
 * button and reminder list so that every user event is forwarded to the presenter. The presenter
 * is attached with the id and name on each resume and detached on pause, and while attached it
 * pushes data back through setName, showError, close and the notify methods. All presenter access
 * goes through findPresenter, so without injection every event is silently dropped.
 */
package ui.actions.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.actionreminder.ReminderScheduleView
import app.di.AppComponent
import com.melmenex.myhealth.ui.base.BaseActivity2
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.hideKeyboard
import com.melmenex.myhealth.util.popBackStackIfPossible
import com.centivo.participant.R
import javax.inject.Inject

class ActionEditFragment : ImagePickerFragment(), ActionEditView {
    /**
     * Empty when the fragment was created without the id argument, for example directly instead of
     * through newInstance.
     */
    private var actionId: String = ""
    private var actionName = ""

    /**
     * Looked up on every access, so it is null before the view exists, after it is destroyed, or
     * when the layout holds a view of another type.
     */
    override val headerView: HeaderView? get() = try {
        view?.findViewById<View>(R.id.actionEditFragmentHeader) as? HeaderView
    } catch (e: ClassCastException) {
        null
    }

    private val nameInput: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.actionEditFragmentName) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }

    private val reminderAddButton: ButtonView?
        get() = try {
            view?.findViewById<View>(R.id.actionEditFragmentReminderScheduleAdd) as? ButtonView
        } catch (e: ClassCastException) {
            null
        }

    private val reminderScheduleLabel: BetterTextView?
        get() = try {
            view?.findViewById<View>(R.id.actionEditFragmentReminderScheduleLabel) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val reminderScheduleList: RecyclerView?
        get() = try {
            view?.findViewById<View>(R.id.actionEditFragmentReminderScheduleList) as? RecyclerView
        } catch (e: ClassCastException) {
            null
        }

    @Inject
    lateinit var injectedPresenter: ActionEditPresenter

    /**
     * Rebinds every row; the insert, change and remove variants below update a single row at a
     * presenter list index.
     */
    override fun refreshReminders() {
        reminderScheduleList?.adapter?.notifyDataSetChanged()
    }

    override fun notifyReminderInserted(position: Int) {
        reminderScheduleList?.adapter?.notifyItemInserted(position)
    }

    override fun notifyReminderChanged(position: Int) {
        reminderScheduleList?.adapter?.notifyItemChanged(position)
    }

    /**
     * RecyclerView expects the adapter's count, taken from the presenter, to already reflect the
     * removal when this is called.
     */
    override fun notifyReminderRemoved(position: Int) {
        reminderScheduleList?.adapter?.notifyItemRemoved(position)
    }

    override fun setName(name: String) {
        nameInput?.text = name
    }

    override fun showError(message: String) {
        showSnackbar(message)
    }

    // Null until the presenter has been injected
    private val findPresenter: ActionEditPresenterContract?
        get() {
            // The isInitialized check avoids an UninitializedPropertyAccessException when
            // injection did not run.
            return if (::injectedPresenter.isInitialized) injectedPresenter else null
        }

    override fun close() {
        hostActivity?.popBackStackIfPossible(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (hostActivity as? BaseActivity2)?.di?.injectActionEditFragment(this)
        actionId = arguments?.getString(arg_action_id) ?: ""
        actionName = arguments?.getString(arg_name) ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.action_edit_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hostActivity?.let { activity ->
            val title = localize(R.string.actionEditTitle)
            headerView?.bind(activity, title, localize(R.string.saveButton)) {
                findPresenter?.saveClicked()
            }

            // The adapter is installed only when a presenter exists, so without one the list stays
            // empty.
            findPresenter?.let { presenter ->
                reminderScheduleList?.run {
                    layoutManager = LinearLayoutManager(activity)
                    adapter = ReminderTimeAdapter(presenter, activity.di)
                }
            }
        }

        nameInput?.setOnTextChangeListener { value ->
            findPresenter?.setName(value)
        }

        reminderAddButton?.configure(localize(R.string.actionReminderAddButton)) {
            findPresenter?.addReminder()
        }

        reminderScheduleLabel?.text = localize(R.string.actionReminderScheduleLabel)
    }

    override fun onResume() {
        super.onResume()
        // Attaching on every resume lets the presenter load the action again using the id and name
        // taken from the arguments.
        findPresenter?.attach(this, actionId, actionName)
    }

    override fun onPause() {
        super.onPause()
        // Detaching on pause stops the presenter from updating views while the fragment is not in
        // the foreground.
        findPresenter?.detach()
        hostActivity?.hideKeyboard()
    }

    class ScheduleViewHolder(val view: ReminderScheduleView) : RecyclerView.ViewHolder(view)

    /**
     * Holds no rows of its own; count, view type and the content of each row all come from the
     * presenter.
     */
    class ReminderTimeAdapter(
        private val presenter: ActionEditPresenterContract,
        private val injector: AppComponent
    ) : RecyclerView.Adapter<ScheduleViewHolder>() {
        override fun onBindViewHolder(holder: ScheduleViewHolder, position: Int) {
            // The row is drawn from the position passed to this bind call, while the listeners
            // below read the position only when they fire.
            presenter.renderItem(holder.view, position)

            holder.view.setOnAddTimeClickListener {
                // adapterPosition is read at click time, so a row shifted by an earlier insert or
                // removal still reports its current index rather than the index it had at bind.
                presenter.addReminderTime(holder.adapterPosition)
            }

            holder.view.setOnRemoveListener {
                presenter.removeReminder(holder.adapterPosition)
            }

            holder.view.setOnDayClickedListener { day ->
                presenter.toggleDay(day, holder.adapterPosition)
            }

            holder.view.setOnTimeChangeListener { time, prompt ->
                presenter.setReminderTime(time, prompt, holder.adapterPosition)
            }

            holder.view.setOnRemoveTimeListener { prompt ->
                presenter.removeReminderTime(prompt, holder.adapterPosition)
            }
        }

        /**
         * Each row is a new ReminderScheduleView built with the injected component; viewType is
         * not used here.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleViewHolder =
            ScheduleViewHolder(ReminderScheduleView(parent, injector))

        override fun getItemCount(): Int = presenter.count

        override fun getItemViewType(position: Int): Int = presenter.getItemViewType(position)
    }

    companion object {
        private const val arg_action_id = "com.melmenex.myhealth.ui.actions.edit.actionId"
        private const val arg_name = "com.melmenex.myhealth.ui.actions.edit.name"

        /**
         * For example, newInstance("42", "Walk") makes onCreate set actionId to "42" and
         * actionName to "Walk".
         */
        fun newInstance(id: String, name: String): ActionEditFragment {
            val args = Bundle()
            args.putString(arg_action_id, id)
            args.putString(arg_name, name)
            return ActionEditFragment().apply {
                arguments = args
            }
        }
    }
}
