/*
 * Edits one text "vision" tied to an optional goal id, acting as the passive view for a presenter.
 * onCreate injects the presenter, onViewCreated wires the header save action, the delete button
 * and the text field to presenter callbacks, and onResume attaches the presenter with the goal id.
 * The presenter drives the screen back through the MiviRaView methods, which set text, message,
 * error, title and button states. Child views are looked up on every access rather than cached, so
 * each setter quietly does nothing while no view exists.
 */
package mivira

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.hideKeyboard
import com.melmenex.myhealth.util.popBackStackIfPossible
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.scrollToView
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R
import com.melmenex.myhealth.util.showAlertDialog

class MiviRaFragment : ImagePickerFragment(), MiviRaView {
    companion object {
        private const val PATH = "com.melmenex.myhealth.ui.mivira"
        private const val EXTRA_GOAL_ID = "$PATH.goalId"

        /**
         * A null goalId leaves arguments unset, so onResume reads null and attaches with an empty
         * string instead, e.g. newInstance(null) leads to attach(this, "").
         */
        fun newInstance(goalId: String?): MiviRaFragment {
            val fragment = MiviRaFragment()
            if (null != goalId) {
                val args = Bundle()
                args.putString(EXTRA_GOAL_ID, goalId)
                fragment.arguments = args
            }

            return fragment
        }
    }

    /**
     * Filled in only through the injection in onCreate; if the host or its di is absent, every presenter
     * call is skipped.
     */
    lateinit var injectedPresenter: MiviRaPresenterImpl
    // Null until the presenter has been injected
    private val presenter: MiviRaPresenter?
        get() = if (this::injectedPresenter.isInitialized) this.injectedPresenter else null
    /**
     * Each read repeats the findViewById lookup. It yields null before onCreateView or after the
     * view is destroyed, and the safe cast gives null if the id belongs to another widget type;
     * the other view getters follow the same pattern.
     */
    private val scrollView: ScrollView?
        get() = try {
            view?.findViewById<View>(R.id.miviRaFragmentScroll) as? ScrollView
        } catch (e: ClassCastException) {
            null
        }
    private val titleView: BetterTextView?
        get() = try {
            view?.findViewById<View>(R.id.miviRaFragmentTitle) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }
    private val detailView: BetterTextView?
        get() = try {
            view?.findViewById<View>(R.id.miviRaFragmentDetail) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }
    private val visionInput: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.miviRaFragmentVision) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }

    private val deleteButton: ButtonView?
        get() = try {
            view?.findViewById<View>(R.id.miviRaFragmentDelete) as? ButtonView
        } catch (e: ClassCastException) {
            null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before onViewCreated and onResume, so the listeners wired there and the attach call
        // see the injected presenter.
        hostActivity?.let { system ->
            system.di?.let { module ->
                module.injectMiviRaFragment(this)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val host = hostActivity

        if (null != host) {
            // The save action is bound only when a host exists, since bind needs it; without one
            // the header has no save callback.
            headerView?.bind(host, actionText = localize(R.string.saveButton)) {
                presenter?.onSaveClicked()
            }
        }

        detailView?.setText(localize(R.string.miviRaDetail))

        deleteButton?.configure(localize(R.string.deleteButton)) {
            presenter?.onDeleteClicked()
        }

        visionInput?.let { field ->
            field.label = localize(R.string.miviRa)
            // Edits go straight to the presenter with nothing buffered here, so it holds the
            // current text when save is tapped.
            field.setOnTextChangeListener { text ->
                presenter?.onVisionChanged(text)
            }
            // Only gaining focus scrolls; losing focus leaves the scroll position as it is.
            field.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    scrollView?.scrollToView(field)
                }
            }
        }

    }

    override fun onResume() {
        super.onResume()

        // Read again on every resume, so after each pause and resume the presenter is attached
        // anew with the same id.
        val goalId = arguments?.getString(EXTRA_GOAL_ID)
        presenter?.attach(this, goalId ?: "")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.wellness_vision_fragment, container, false)
    }

    override fun onPause() {
        super.onPause()

        // Matches the attach made in onResume.
        presenter?.detach()
    }

    override fun showDeleteButton() {
        this.deleteButton?.showView()
    }

    override fun hideDeleteButton() {
        deleteButton?.hideView()
    }

    override fun showMessage(message: String?) {
        this.visionInput?.message = message
    }

    /**
     * Found fresh on each read like the other views; enableSave and disableSave act on it and do
     * nothing while no view exists.
     */
    override val headerView: HeaderView? get() {
        return try {
            view?.findViewById<View>(R.id.miviRaFragmentHeader) as? HeaderView
        } catch (e: ClassCastException) {
            null
        }
    }

    override fun disableSave() {
        headerView?.setActionEnabled(false)
    }

    override fun enableSave() {
        headerView?.setActionEnabled(true)
    }

    override fun showVision(vision: String) {
        this.visionInput?.text = vision
    }

    override fun showAlert(message: String) {
        // The alert title is always the miviRa string; only the body comes from the presenter.
        activity?.showAlertDialog(getString(R.string.miviRa), message)
    }

    override fun close() {
        // Without a host, close does nothing. The keyboard is hidden before the screen goes back.
        hostActivity?.let {
            it.hideKeyboard()
            it.popBackStackIfPossible(true)
        }
    }

    override fun showError(message: String?) {
        // Errors and plain messages go to separate properties of the same field, so setting one
        // does not touch the other here.
        this.visionInput?.error = message
    }

    override fun setTitle(title: String) {
        this.titleView?.setText(title)
    }
}
