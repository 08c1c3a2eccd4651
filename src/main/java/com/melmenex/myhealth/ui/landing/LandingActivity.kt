/*
 * Runs the pre-login landing flow. It swaps fragments into one container, turns presenter calls
 * into dialogs, fragments and activity launches, and on each resume routes notification extras or
 * deep-link URIs. The presenter is injected in onCreate, attached in onResume and detached in
 * onPause; every presenter call goes through getPresenterOrNull and is skipped before injection.
 * onNewIntent stores each new intent so onResume reads the latest one. Once a deep link has been
 * routed, handlingDeepLink makes later resumes call onLoginStarted instead of reading the URI
 * again.
 */
package com.melmenex.myhealth.ui.landing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.melmenex.myhealth.MainActivity
import com.melmenex.myhealth.models.common.Document
import com.melmenex.myhealth.models.courier.NotificationDataVideo
import com.melmenex.myhealth.models.courier.NotificationDataVideoAppointment
import com.melmenex.myhealth.models.identity.LoginErrorResponse
import com.melmenex.myhealth.models.identity.LoginResponse
import com.melmenex.myhealth.ui.base.BaseActivity2
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.onboarding.OnboardingActivity
import com.melmenex.myhealth.ui.video.VideoActivity2
import com.melmenex.myhealth.util.hideKeyboard
import com.melmenex.myhealth.util.openUrl
import com.melmenex.myhealth.util.popBackStackIfPossible
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.showFragment as showFragmentIn
import com.melmenex.myhealth.util.toNotificationData
import com.centivo.participant.R
import app.tour.ServiceDocsDialog
import app.tour.StatusBarStyler
import app.error.GenericErrorDialog
import app.landing.ConfirmVerifyDialog
import app.landing.JoinScreenView
import app.landing.LandingActivityPresenter
import app.landing.LandingFragment
import login.LoginFragment
import passwordreset.ResetPasswordFragment
import app.verify.VerifyEmailFragment
import join.JoinFragment
import navigation.Navigator
import permissions.PermissionManager
import permissions.PermissionResultListener
import permissions.PermissionResultSource
import security.RootChecker

/**
 * Acts as the presenter's JoinScreenView, as a PermissionResultSource for permission listeners,
 * and as a ServiceDocsDialog.Listener; the overrides below serve these interfaces.
 */
class LandingActivity : BaseActivity2(), JoinScreenView,
    PermissionResultSource,
    ServiceDocsDialog.Listener {

    // Fragment currently shown in the landing container; asked first on back presses
    private var currentFragment: ImagePickerFragment? = null

    /**
     * Set by di.injectLandingActivity in onCreate. Reading it directly before then throws
     * UninitializedPropertyAccessException, which is why the code reads it through
     * getPresenterOrNull.
     */
    lateinit var injectedPresenter: LandingActivityPresenter

    /**
     * A plain list, so a listener added twice gets each result twice, and remove takes out only
     * one occurrence.
     */
    private val listeners = ArrayList<PermissionResultListener>()
    /**
     * Null until onCreate builds it after setupSystemBar; only this class can assign it.
     */
    var osControls: StatusBarStyler? = null
        private set

    /**
     * Registered for the local "ForegroundEntered" broadcast in onCreate and unregistered in
     * onDestroy; it does nothing if the presenter was never injected.
     */
    private val emailVerifiedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            getPresenterOrNull()?.foregroundEntered()
        }
    }
    /**
     * Set to true when a deep-link path matches in onResume and never reset in this class, so each
     * later resume of this instance takes the onLoginStarted branch.
     */
    private var handlingDeepLink: Boolean = false

    private fun getPresenterOrNull(): LandingActivityPresenter? = if (::injectedPresenter.isInitialized) {
        injectedPresenter
    } else {
        null
    }

    /**
     * Built on the first showDocuments call and reused for every later one.
     */
    private val appNavigator by lazy {
        ServiceDocsDialog(this)
    }

    /**
     * Built on the first showJoinConfirm call, so the localizer is only looked up once a confirm
     * dialog is needed.
     */
    private val navigatorHelper by lazy {
        ConfirmVerifyDialog(this, di.getLocalizer())
    }

    //
    // OnCreate Behavior
    //
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adds the window flag before the content view and the status bar styler are set up.
        setupSystemBar()
        osControls = StatusBarStyler(this)
        setContentView(R.layout.activity_landing)
        // Presenter lookups before this line return null, so presenter-dependent work comes after
        // it.
        di.injectLandingActivity(this)
        // This first access creates the lazy PermissionManager; it needs di, which is available by
        // this point.
        permissions?.registerListener(this)
        // The landing fragment is added, not replaced, and is back stack entry 1, so back from
        // the first fragment pushed after it returns to the landing page.
        showFragment(LandingFragment(), addToBackStack = false)

        LocalBroadcastManager.getInstance(this)
            .registerReceiver(
                emailVerifiedReceiver,
                IntentFilter("ForegroundEntered")
            )
    }

    override fun onDestroy() {
        // Unregisters both the permission listener and the receiver before super.onDestroy,
        // undoing the registrations made in onCreate.
        permissions?.unregisterListener()
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(emailVerifiedReceiver)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // onResume reads the activity's intent, so storing the new one makes it see the latest
        // extras and data rather than the launch intent.
        this.setIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Extras that do not convert to notification data give null, and resume then goes to
        // deep-link handling.
        val notifData = intent?.extras?.toNotificationData()
        if (notifData != null) {
            val presenter = getPresenterOrNull()
            // If the presenter is missing or no login is in progress, the notification is ignored
            // and control falls through to the deep-link path.
            if (presenter?.isLoginInProgress() == true) {
                // Special handling for incoming video notifications
                if (notifData is NotificationDataVideoAppointment) {
                    // onPause detached the presenter, and this branch returns before the general
                    // attach below, so it has to attach here before prompting.
                    getPresenterOrNull()?.attach(
                        this,
                        RootChecker(this).isRooted()
                    )
                    getPresenterOrNull()?.showVerifyPrompt(
                        notifData.appointmentId,
                        notifData.channelId
                    )
                } else {
                    // The local val shadows the activity's intent, which is why the extras are
                    // copied from this.intent. Video notifications open VideoActivity2; every
                    // other type opens MainActivity.
                    val intent = if (notifData is NotificationDataVideo) {
                        Intent(this, VideoActivity2::class.java)
                    } else {
                        Intent(this, MainActivity::class.java)
                    }
                    intent.putExtras(this.intent)
                    startActivity(intent)
                    // Finishing removes the landing screen so back does not return to it.
                    finish()
                }
                return
            }
        }

        // Check if we're resuming after a deep link intent - this overrides everything else
        getPresenterOrNull()?.attach(
            this,
            RootChecker(this).isRooted()
        );
        // The flag is checked before the URI because the stored intent still carries the same
        // data; without this check each resume would route the deep link again.
        if (handlingDeepLink) {
            getPresenterOrNull()?.onLoginStarted()
            return
        }
        val uri = intent.data
        if (uri != null) {
            // Paths must match exactly. For example "/sign-up/" matches but "/sign-up" does not
            // and falls through to onLoginStarted; "/devices" has no trailing slash.
            when (uri.path) {
                "/sign-up/" -> {
                    this.handlingDeepLink = true
                    getPresenterOrNull()?.showSocialLogin(
                        uri.getQueryParameter("email"),
                        uri.getQueryParameter("code")
                    )
                    return
                }
                "/verify-email/" -> {
                    this.handlingDeepLink = true
                    getPresenterOrNull()?.showRecoveryPrompt(
                        uri.getQueryParameter("email"),
                        uri.getQueryParameter("code")
                    )
                    return
                }
                "/reset-password/" -> {
                    this.handlingDeepLink = true
                    getPresenterOrNull()?.showLoginError(
                        uri.getQueryParameter("email"),
                        uri.getQueryParameter("code")
                    )
                    return
                }
                "/devices" -> {
                    // No query parameters are read for this path.
                    handlingDeepLink = true
                    getPresenterOrNull()?.showLoginProgress()
                    return
                }
            }
        }
        // Reached when no notification was handled, no deep link was routed earlier, and the URI
        // is absent or matches none of the paths.
        getPresenterOrNull()?.onLoginStarted()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the attach in onResume, so the presenter is not attached while the activity
        // is paused.
        getPresenterOrNull()?.detach()
    }

    //
    // Display Update Behavior
    //
    fun openEmailApp() {
        // Builds a launcher-style intent that targets apps in the email category.
        val intent = Intent.makeMainSelectorActivity(
            Intent.ACTION_MAIN,
            Intent.CATEGORY_APP_EMAIL
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val mgr = packageManager
        if (mgr != null) {
            // If no email app resolves, nothing is started, which avoids an
            // ActivityNotFoundException.
            val componentName = intent.resolveActivity(mgr)
            if (componentName != null) {
                startActivity(
                    Intent.createChooser(
                        intent,
                        localize(R.string.email)
                    )
                )
            }
        }
    }

    //
    // Permissions and Progress Indicator Behavior
    //
    val permissions: PermissionManager? by lazy {
        // Created on its first access, during onCreate's registerListener call, and shared with
        // onDestroy's unregister.
        PermissionManager(
            this, di.getSessionRepository(), di.getLocalizer()
        )
    }

    /**
     * One dialog instance serves both showLoading and hideLoading. Because it is non-cancelable,
     * back presses and outside taps do not close it.
     */
    private val progressDialog: AlertDialog by lazy {
        AlertDialog.Builder(this, R.style.FullScreenDialog)
            .setCancelable(false)
            .setView(LayoutInflater.from(this@LandingActivity).inflate(R.layout.progress_dialog, null))
            .create()
    }

    //
    // Application (Fragment) Flow Behavior
    //
    private fun showFragment(
        fragment: ImagePickerFragment,
        addToBackStack: Boolean = true,
        animate: Boolean = true
    ) {
        // Hides the keyboard first so it does not stay open over the incoming fragment.
        hideKeyboard()
        // Recorded before the transaction; onBackPressed and hideLoadingSpinner read it.
        this.currentFragment = fragment
        // addToBackStack becomes canGoBack and animate becomes isSubFragment.
        showFragmentIn(
            fragment,
            canGoBack = addToBackStack,
            container = R.id.activityLandingContainer,
            isSubFragment = animate
        )
    }

    // Hook to allow proper onBack behavior of knowing if fragment captured or not
    override fun onBackPressed() {
        // Copied to a local val so the var can be smart-cast after the null check.
        val currentFragment = this.currentFragment
        // A current fragment whose isSelectionAllowed is true consumes the back press, and
        // nothing is popped.
        if (currentFragment != null && currentFragment.isSelectionAllowed) return
        // For example, with one entry the activity finishes; with three entries one is popped,
        // leaving two.
        when {
            // We allow users to navigate back up the first fragment in the stack
            supportFragmentManager.backStackEntryCount <= 1 -> {
                finish()
            }
            else -> {
                popBackStackIfPossible(true)
            }
        }
    }

    // Way out when we need to ignore any back stacks
    fun clearFragment() {
        // With the field cleared, the next back press skips the fragment check and goes straight
        // to the back-stack rules.
        this.currentFragment = null
        popBackStackIfPossible(true)
    }

    //
    // Storage Behavior
    //
    override val internalName: String get() = LandingActivity::class.java.name

    //
    // Utiltiy Behavior
    //
    fun localize(key: Int, variables: Map<String, String>? = null): String =
        di.getLocalizer().localize(key, variables)

    //
    // Login Result Handling
    //

    fun handleLoginResponse(resp: LoginResponse) {
        getPresenterOrNull()?.onLoginSuccess(resp)
    }

    fun handleLoginError(loginError: LoginErrorResponse, username: String? = null, password: String? = null) {
        getPresenterOrNull()?.onLoginError(loginError, username, password)
    }

    override fun hideLoadingSpinner() {
        // Returns early if a LoginFragment is already current, so a second one is not pushed on
        // top of it.
        if (currentFragment is LoginFragment) return
        this.showFragment(LoginFragment())
    }


    //
    // LandingView Methods
    //
    override fun showSignInPrompt(channelId: String, appointmentId: String) {
        // Opens video for the given channel and appointment, then finishes so landing leaves the
        // stack.
        startActivity(
            VideoActivity2.createIntent(
                this,
                channelId = channelId,
                appointmentId = appointmentId
            )
        )
        finish()
    }

    override fun showTermsPrompt(email: String, code: String) {
        this.showFragment(
            ResetPasswordFragment.newInstance(email, code)
        )
    }


    //
    // JoinScreenView Methods
    //
    override fun showJoinDetails(email: String, code: String) {
        // animate = false is passed through as isSubFragment; the fragment is still added to the
        // back stack.
        showFragment(VerifyEmailFragment.newInstance(email, code), animate = false)
    }

    override fun showJoinError(message: String) {
        // The OK handler is empty, so the button only dismisses the dialog.
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(localize(R.string.okButton)) { _, _ -> }
            .show()
    }

    override fun showJoinOptions(
        errorMessage: String,
        actionLabel: String,
        appUrl: String,
        hasAction: Boolean
    ) {
        // Inflated with a null root because the dialog supplies the parent. Views that are not
        // found come back null and are skipped through ?. below.
        val dialogView = LayoutInflater.from(this).inflate(R.layout.wrong_app_dialog, null)
        val message = dialogView.findViewById<TextView>(R.id.message)
        val actionButton = dialogView.findViewById<Button>(R.id.actionButton)
        val retryButton = dialogView.findViewById<Button>(R.id.retry)

        val builder = AlertDialog.Builder(this)
            .setView(dialogView)
        val dialog = builder.create()
        // A transparent window background lets the layout's own background show.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        message?.text = errorMessage
        if (hasAction) {
            actionButton?.text = actionLabel
            actionButton?.setOnClickListener {
                dialog.dismiss()
                // Opens appUrl restricted to the "com.android.vending" package, after dismissing
                // the dialog.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(appUrl)
                intent.setPackage("com.android.vending")
                startActivity(intent)
            }
        } else {
            // When hasAction is false the action button is hidden, and actionLabel and appUrl go
            // unused.
            actionButton?.hideView()
        }
        retryButton?.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun showJoinConfirm(message: String, onCancel: () -> Unit, onConfirm: () -> Unit) {
        // Forwards the message and both callbacks unchanged; ConfirmVerifyDialog decides which
        // callback runs.
        navigatorHelper.showVerifyDialog(
            message,
            onCancel,
            onConfirm
        )
    }

    override fun onAccept() {
        // Document acceptance goes back to the presenter, which decides what follows.
        getPresenterOrNull()?.documentsAccepted()
    }

    override fun showJoinScreen(email: String?, invitationCode: String?) {
        // Pushed onto the back stack with animation, so back returns to the previous fragment.
        showFragment(JoinFragment.newInstance(email, invitationCode))
    }

    override fun showJoinMessage(url: String) {
        openUrl(url)
    }

    override fun showJoinHint(error: String, email: String?) {
        showFragment(
            VerifyEmailFragment.newInstanceWithError(error, email, null),
            animate = false
        )
    }

    override fun showDocuments(documents: List<Document>) {
        // Passes this activity as the listener, so its onAccept and onDocumentClicked overrides
        // receive the dialog's callbacks.
        appNavigator.showDocuments(localize(R.string.reviewAndAcceptUpdatedDocs), documents, this)
    }

    override fun onDocumentClicked(docId: String) {
        // The clicked document id is handed to the presenter's showMessage.
        getPresenterOrNull()?.showMessage(docId)
    }

    override fun showLoading() {
        progressDialog.show()
    }

    override fun hideLoading() {
        progressDialog.dismiss()
    }

    override fun showGenericError(errorContext: String) {
        GenericErrorDialog(this, errorContext).show()
    }

    override fun showJoinLoading() {
        // Navigates to ConnectedDevices first, then hideJoinLoading starts OnboardingActivity and
        // finishes this screen.
        melmenexApp.navigator.navigate(Navigator.NavigationTarget.ConnectedDevices)
        hideJoinLoading()
    }

    override fun hideJoinLoading() {
        startActivity(Intent(this, OnboardingActivity::class.java).apply {
            // CLEAR_TASK together with NEW_TASK removes the activities already in the task, so
            // OnboardingActivity becomes its root.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        })
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
        finish()
    }

    override fun onJoinDismissed() {
        AlertDialog.Builder(this)
            .setPositiveButton(localize(R.string.continueButton)) { dialog, _ ->
                getPresenterOrNull()?.onLoginRetry()
                dialog.dismiss()
            }
            .setNegativeButton(localize(R.string.exit)) { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            .setMessage(localize(R.string.rootedDeviceWarning))
            .show()
    }

    //
    // Permission Management Behavior
    //
    override fun addListener(listener: PermissionResultListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: PermissionResultListener) {
        listeners.remove(listener)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Each listener receives the request code plus permissions and grant results converted to
        // lists, in the order the listeners were added.
        for (listener in listeners) {
            listener.onPermissionsResult(requestCode,
                permissions.toList(), grantResults.toList())
        }
    }

    //
    // Internal Utilities
    //
    private fun setupSystemBar() {
        // Lets the activity draw the system bar backgrounds, which the status bar styler built in
        // onCreate can then color.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    }


}
