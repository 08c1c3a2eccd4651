/*
 * Hosts the goal-editing screen and links it to its presenter. The goal id comes from the fragment
 * arguments, and onCreate injects the presenter. Once the view exists, the header's save action
 * and the text input are wired to the presenter. Each resume attaches the presenter with the id
 * and each pause detaches it, so presenter callbacks reach this view only between those points.
 * The presenter then uses the view methods to fill the input, show length messages and errors,
 * toggle the save action and close the screen through the host's back navigation.
 */
package prinedex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.scrollToView
import com.centivo.participant.R

class PrineDexFragment : ImagePickerFragment(), PrineDexView {
    companion object Factory {
        /**
         * Stores the id under the same key that onResume reads, so both strings must stay
         * identical.
         */
        fun newInstance(id: String): PrineDexFragment {
            val args = Bundle()
            args.putString("com.melmenex.myhealth.ui.prinedex.goalId", id)
            val frag = PrineDexFragment()
            frag.arguments = args
            return frag
        }
    }

    /**
     * Set by the dependency injector during onCreate, not by this class.
     */
    lateinit var injectedPresenter: PrineDexPresenter

    // Null until the presenter has been injected
    private val presenter: PrineDexActions?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null
    /**
     * These getters look the widget up again on every access and return null before the view is
     * created or after it is destroyed.
     */
    private val goalView: TextInputView? get() = view?.findViewById<View>(R.id.prineDexFragmentGoal) as? TextInputView
    private val scroll: ScrollView? get() = view?.findViewById<View>(R.id.prineDexFragmentScroll) as? ScrollView
    private val titleView: BetterTextView? get() = view?.findViewById<View>(R.id.prineDexFragmentTitle) as? BetterTextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If there is no host activity, injection does not happen and every presenter call below
        // is skipped.
        hostActivity?.di?.injectPrineDexFragment(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hostActivity?.let { activity ->
            headerView?.bind(activity, onAction = {
                presenter?.save()
            }, actionText = localize(R.string.saveButton))
        }
        titleView?.text = localize(R.string.editPrineDex)
        goalView?.let { v ->
            v.label = localize(R.string.prineDex)
            // Every edit is forwarded, and the presenter decides whether save stays enabled.
            v.setOnTextChangeListener { text -> presenter?.onGoalTextChanged(text) }
            v.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // Keeps the focused input visible, for example when the keyboard opens.
                    scroll?.let { s -> s.scrollToView(v) }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Attaching on every resume also refetches the goal each time; a missing argument becomes
        // an empty id.
        presenter?.attach(this, arguments?.getString("com.melmenex.myhealth.ui.prinedex.goalId") ?: "")
    }

    override fun onPause() {
        super.onPause()
        // Detaching here stops presenter callbacks while the fragment is not in the foreground.
        presenter?.detach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.long_term_goal_fragment, container, false)
    }

    override val headerView: HeaderView? get() {
        return view?.findViewById<View>(R.id.prineDexFragmentHeader) as? HeaderView
    }

    override fun showError(message: String) {
        showSnackbar(message)
    }

    /**
     * Null clears the remaining-characters hint below the input.
     */
    override fun showCountMessage(message: String?) {
        goalView?.message = message
    }

    override fun setGoal(goal: String) {
        goalView?.text = goal
    }

    override fun showGoalError(message: String?) {
        goalView?.error = message
    }

    /**
     * Lets the presenter block saving while the text is over the length limit.
     */
    override fun disableSave() {
        headerView?.setActionEnabled(false)
    }

    override fun enableSave() {
        headerView?.setActionEnabled(true)
    }

    override fun close() {
        hostActivity?.onBackPressed()
    }
}
