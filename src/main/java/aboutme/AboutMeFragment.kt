/*
 * Shows the signed-in user's account screen: photo, name, birth date, email, mobile phone and
 * gender, plus share, change-password and delete-account buttons. The presenter is injected in
 * onCreate, attached in onResume and detached in onPause, and it drives the screen through the
 * setter, navigation and dialog methods of AboutMeView. Button taps, the header edit action and
 * closed-interview broadcasts all go back to the presenter. Every view lookup is nullable, so a
 * call made while the fragment has no view does nothing instead of failing.
 */
package aboutme

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.password.ChangePasswordFragment
import app.sharing.SharingFragment
import app.tour.CustomDialog
import aboutme.edit.AboutMeEditFragment
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.util.TransitionType
import com.melmenex.myhealth.util.*
import com.centivo.participant.R
import javax.inject.Inject

class AboutMeFragment : ImagePickerFragment(), AboutMeView {

    /**
     * Holds the most recent delete confirmation so that showDeleteProgress and hideDeleteProgress
     * act on that same dialog. It stays null until showDeleteConfirmation runs, and those two
     * calls do nothing until then.
     */
    private var deleteAccountDialog: CustomDialog? = null

    /**
     * Each getter looks the view up by id on every call and returns null when there is no view or
     * the found view has another type, which is why every caller chains with ?. and is silently
     * skipped in those cases.
     */
    private fun getShareButton(): ButtonView? = view?.findViewById<View>(R.id.aboutMeFragmentShare) as? ButtonView
    private fun getChangePasswordButton(): ButtonView? = view?.findViewById<View>(R.id.aboutMeFragmentChangePassword) as? ButtonView
    private fun getDateOfBirthView(): BetterTextView? = view?.findViewById<View>(R.id.aboutMeFragmentDateOfBirth) as? BetterTextView
    private fun getDeleteAccountButton(): ButtonView? = view?.findViewById<View>(R.id.aboutMeFragmentDeleteAccount) as? ButtonView
    private fun getEmailLabel(): BetterTextView? = view?.findViewById<View>(R.id.aboutMeFragmentEmailLabel) as? BetterTextView
    private fun getEmailView(): BetterTextView? = view?.findViewById<View>(R.id.aboutMeFragmentEmail) as? BetterTextView
    private fun getGenderLabel(): BetterTextView? = view?.findViewById<View>(R.id.aboutMeFragmentGenderLabel) as? BetterTextView
    private fun getGenderView(): BetterTextView? = view?.findViewById<View>(R.id.aboutMeFragmentGender) as? BetterTextView
    private fun getMobilePhoneLabel(): BetterTextView? = view?.findViewById<View>(R.id.aboutMeFragmentMobilePhoneLabel) as? BetterTextView
    private fun getMobilePhoneView(): BetterTextView? = view?.findViewById<View>(R.id.aboutMeFragmentMobilePhone) as? BetterTextView
    private fun getNameView(): BetterTextView? = view?.findViewById<View>(R.id.aboutMeFragmentName) as? BetterTextView
    private fun getPhotoView(): ImageView? = view?.findViewById<View>(R.id.aboutMeFragmentPhoto) as? ImageView
    @Inject lateinit var injectedPresenter: AboutMePresenter

    // Null until the presenter has been injected
    private fun getPresenterOrNull(): AboutMeActions? =
        if (::injectedPresenter.isInitialized) injectedPresenter else null

    // Forwards the id of a closed interview dialog to the presenter
    private val interviewReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only the closed action type is handled; any other action type, a missing action
            // extra or a missing interview id is ignored.
            when (intent.getStringExtra("com.melmenex.myhealth.ui.interviews.ACTION_TYPE")) {
                "com.melmenex.myhealth.ui.interviews.ACTION_CLOSED" -> {
                    intent.getStringExtra("com.melmenex.myhealth.ui.interviews.INTERVIEW_ID")?.let {
                        getPresenterOrNull()?.onInterviewIdChanged(it)
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.about_me_fragment, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must happen here, before onResume uses the presenter; if hostActivity or its
        // di is null, injectedPresenter stays uninitialized and every presenter call in this class
        // becomes a no-op.
        hostActivity?.di?.injectAboutMeFragment(this)
    }

    override fun onResume() {
        super.onResume()
        getPresenterOrNull()?.attach(this)
        hostActivity?.let {
            // This registration is paired with the unregister in onPause, so interview broadcasts
            // reach this fragment only while it is resumed.
            LocalBroadcastManager.getInstance(it)
                .registerReceiver(interviewReceiver, IntentFilter("com.melmenex.myhealth.ui.interviews.INTERVIEW_DIALOG"))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The header is bound only when a host activity exists; its edit action is routed to the
        // presenter's onEdit.
        hostActivity?.let { hostActivity ->
            headerView?.bind(
                hostActivity,
                localize(R.string.myAccount),
                localize(R.string.editButton)
            ) { getPresenterOrNull()?.onEdit() }
        }

        getEmailLabel()?.text = localize(R.string.emailAddress)
        getMobilePhoneLabel()?.text = localize(R.string.mobilePhone)
        getGenderLabel()?.text = localize(R.string.gender)

        // The click lambdas resolve the presenter at tap time, not when they are bound, so a tap
        // made before injection does nothing rather than crashing.
        getShareButton()?.configure(localize(R.string.shareData)) { getPresenterOrNull()?.onShare() }
        getChangePasswordButton()?.configure(localize(R.string.changePassword)) { getPresenterOrNull()?.onChangePassword() }
        getDeleteAccountButton()?.configure(localize(R.string.deleteAccount)) { getPresenterOrNull()?.onDelete() }
    }

    /**
     * Like the getters above, it is looked up on each access rather than cached, so it follows the
     * current view.
     */
    override val headerView: HeaderView? get() = view?.findViewById<View>(R.id.aboutMeFragmentHeader) as? HeaderView
    override fun setPhotoUrl(url: String?) {
        // A null or empty url falls back to the bundled avatar drawable; only a non-empty url is
        // handed to loadImage.
        if (url.isNullOrEmpty()) {
            getPhotoView()?.setImageResource(R.drawable.ic_ico_avatar_primary)
        } else {
            getPhotoView()?.loadImage(url, true)
        }
    }
    override fun setName(name: String) {
        getNameView()?.text = name
    }
    override fun setBirthDate(dateOfBirth: String) {
        getDateOfBirthView()?.text = dateOfBirth
    }
    override fun setEmail(email: String) {
        getEmailView()?.text = email
        // The text is always assigned, but an empty email hides both the label and the value so no
        // blank row is left; a later non-empty value shows both again.
        if (email.isEmpty()) {
            getEmailLabel()?.hideView()
            getEmailView()?.hideView()
        } else {
            getEmailLabel()?.showView()
            getEmailView()?.showView()
        }
    }
    override fun setMobilePhone(mobilePhone: String) {
        // Unlike setEmail, the label's visibility changes only when the value view is found,
        // because the label toggle sits inside this apply block.
        getMobilePhoneView()?.apply {
            text = mobilePhone
            if (mobilePhone.isEmpty()) {
                hideView()
                getMobilePhoneLabel()?.hideView()
            } else {
                showView()
                getMobilePhoneLabel()?.showView()
            }
        }
    }

    override fun setGender(gender: String) {
        getGenderView()?.text = gender
        // Same rule as email: an empty gender hides the label and the value together.
        if (gender.isEmpty()) {
            getGenderLabel()?.hideView()
            getGenderView()?.hideView()
        } else {
            getGenderLabel()?.showView()
            getGenderView()?.showView()
        }
    }

    override fun showShareAction() {
        getShareButton()?.showView()
    }

    override fun hideShareAction() {
        getShareButton()?.hideView()
    }

    override fun showShareSheet() {
        // Each navigation method swaps this screen for another fragment through the host activity
        // and does nothing when the fragment is detached.
        hostActivity?.let {
            it.replaceFragment(SharingFragment())
        }
    }

    override fun navigateToChangePassword() {
        hostActivity?.let {
            it.replaceFragment(ChangePasswordFragment())
        }
    }

    override fun navigateToEdit() {
        hostActivity?.let {
            // Only the edit screen passes an explicit horizontal transition; the share and
            // change-password screens use replaceFragment's default.
            it.replaceFragment(AboutMeEditFragment(), transitionType = TransitionType.HORIZONTAL)
        }
    }

    override fun showInterviewCleared() {
        hostActivity?.let {
            // This info dialog is created fresh on each call and never stored, so
            // hideDeleteProgress has no effect on it.
            CustomDialog(it, it.di.getLocalizer()).showInfo(
                localize(R.string.thanks),
                localize(R.string.deleteRequestAnswerRecorded)
            )
        }
    }

    override fun showError(message: String) {
        showSnackbar(message)
    }

    override fun showDeleteConfirmation() {
        hostActivity?.let {
            // A second call replaces the stored reference, leaving the earlier dialog untracked.
            // Contact support and confirm both call back into the presenter.
            val dialog = CustomDialog(it, it.di.getLocalizer())
            deleteAccountDialog = dialog
            dialog.showQuestion(
                localize(R.string.deleteAccount),
                localize(R.string.deleteAccountRequestMessage),
                cancelText = localize(R.string.cancel),
                confirmText = localize(R.string.deleteAccount),
                contactSupportAction = { getPresenterOrNull()?.onContactSupport() },
                confirmAction = { getPresenterOrNull()?.onDeleteAccountConfirmed() }
            )
        }
    }

    override fun showDeleteProgress() {
        // Acts only on the dialog stored by showDeleteConfirmation; it is a no-op before that call
        // has run.
        deleteAccountDialog?.setLoading(true)
    }

    override fun hideDeleteProgress() {
        // The stored reference is kept after closing, so a later showDeleteProgress targets this
        // closed dialog until showDeleteConfirmation stores a new one.
        deleteAccountDialog?.close()
    }

    override fun showDeleteAccountError() {
        hostActivity?.let {
            CustomDialog(it, it.di.getLocalizer()).showInfo(
                localize(R.string.errorTitle),
                localize(R.string.errorDeletingAccount)
            )
        }
    }


    override fun onPause() {
        super.onPause()
        // Undoes onResume in reverse order: the receiver is removed first and the presenter is
        // then detached, so between a pause and the next resume no interview broadcast reaches the
        // presenter through this fragment.
        hostActivity?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(interviewReceiver)
        }
        getPresenterOrNull()?.detach()
    }
}
