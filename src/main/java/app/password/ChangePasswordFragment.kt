/*
 * Shows a change-password form and relays every user action to a ChangePasswordPresenter, which
 * calls back through the ChangePasswordView methods below. Lifecycle order matters. onCreate
 * injects the presenter through the host activity. onViewCreated binds the header, injects the two
 * password inputs and wires listeners. onResume attaches the presenter and onPause detaches it, so
 * presenter callbacks reach this fragment only while it is resumed. Views are looked up again on
 * every call, and each lookup gives null once the view is gone.
 */
package app.password

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.landing.LandingActivity
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.password.PasswordInputView
import com.melmenex.myhealth.util.disableView
import com.melmenex.myhealth.util.popBackStackIfPossible
import com.melmenex.myhealth.util.enableView
import com.centivo.participant.R

class ChangePasswordFragment : ImagePickerFragment(), ChangePasswordView {

    /**
     * Set by inject in onCreate; reading it earlier, or when no host activity was there to inject it,
     * throws UninitializedPropertyAccessException.
     */
    lateinit var injectedPresenter: ChangePasswordPresenter


    /**
     * Backs isBottomNavAllowed and is changed only through setBottomNavAllowed. It starts as true.
     */
    private var headerShown = true

    /**
     * Gives null when the fragment has no view or the found view is not a ButtonView. Callers use
     * ?. so the call is then skipped.
     */
    private fun findSubmitButton(): ButtonView? =
        try {
            view?.findViewById<View>(R.id.changePasswordFragmentSubmit) as? ButtonView
        } catch (e: ClassCastException) {
            null
        }

    private fun findKeepSignedInSwitch(): SwitchCompat? =
        try {
            view?.findViewById<View>(R.id.changePasswordFragmentKeepMeSignedIn) as? SwitchCompat
        } catch (e: ClassCastException) {
            null
        }

    private fun findNewPasswordInput(): PasswordInputView? =
        try {
            view?.findViewById<View>(R.id.changePasswordFragmentNewPassword) as? PasswordInputView
        } catch (e: ClassCastException) {
            null
        }

    private fun findOldPasswordInput(): PasswordInputView? =
        try {
            view?.findViewById<View>(R.id.changePasswordFragmentOldPassword) as? PasswordInputView
        } catch (e: ClassCastException) {
            null
        }

    /**
     * Every listener goes through the contract type, so it sees only the methods that
     * ChangePasswordPresenterContract declares.
     */
    private fun getPresenter(): ChangePasswordPresenterContract = injectedPresenter

    private fun bindViews() {
        findOldPasswordInput()?.apply {
            setLabel(localize(R.string.oldPassword))
            // Each keystroke hands the full current text to the presenter. The presenter
            // re-evaluates the submit button on this change.
            setOnTextChangeListener { getPresenter().onOldPasswordChanged(it) }

        }
        findNewPasswordInput()?.apply {
            setLabel(localize(R.string.newPassword))
            setOnTextChangeListener { getPresenter().onNewPasswordChanged(it) }
            // Only the new-password input reports validation results. Together with the old
            // password's text, these results decide whether submit is enabled.
            setOnValidationListener { getPresenter().onPasswordValidated(it) }

        }
        findKeepSignedInSwitch()?.apply {
            // The click sends no value. The presenter flips its own flag on each click and never
            // reads the switch's checked state.
            setOnClickListener { getPresenter().toggleKeepSignedIn() }
        }
        findSubmitButton()?.apply {
            configure(localize(R.string.changePassword)) {
                getPresenter().changePasswordClicked()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Attaching here and detaching in onPause keeps the presenter's view set only between
        // these two calls.
        getPresenter().attach(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If there is no host activity, nothing is injected, and the first getPresenter call then
        // throws.
        hostActivity?.di?.injectChangePasswordFragment(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) =
        inflater.inflate(R.layout.change_password_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hostActivity?.apply {
            headerView?.bind(this, localize(R.string.changePassword))
            // The inputs get the host's di before bindViews sets their labels and listeners.
            findOldPasswordInput()?.inject(di)
            findNewPasswordInput()?.inject(di)
        }
        bindViews()
    }

    override fun enableSubmitButton() {
        findSubmitButton()?.setButtonEnabled(true)
    }

    override fun navigateToLanding() {
        // requireContext throws if the fragment is not attached to a context.
        val intent = Intent(requireContext(), LandingActivity::class.java)
        // NEW_TASK together with CLEAR_TASK makes the landing screen the root of a fresh task.
        // Back therefore cannot return to this screen.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        hostActivity?.startActivity(intent)
    }

    override val headerView: HeaderView? get() =
        try {
            view?.findViewById<View>(R.id.changePasswordFragmentHeader) as? HeaderView
        } catch (e: ClassCastException) {
            null
        }

    override val isBottomNavAllowed: Boolean get() =
        headerShown

    override fun disableSubmitButton() {
        findSubmitButton()?.setButtonEnabled(false)
    }

    override fun showError(message: String) {
        showSnackbar(message)
    }

    override fun setBottomNavAllowed(allowed: Boolean) {
        headerShown = allowed
    }

    override fun close() {
        hostActivity?.popBackStackIfPossible(true)
    }

    override fun onPause() {
        super.onPause()
        getPresenter().detach()
    }
}
