/*
 * Shows a full-screen incoming video call dialog and acts as the view for an injected presenter.
 * show stores the listener, attaches the presenter with the channel and participant ids, then
 * displays the dialog. The presenter fills in caller details and polls through startTimer. Accept
 * and decline report to the listener and then hide, which dismisses the dialog and detaches the
 * presenter. While the dialog exists, the accept button's wobble animation restarts from its own
 * end callback, so it loops.
 */
package com.melmenex.myhealth.ui.video.incoming

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.di.AppComponent
import com.melmenex.myhealth.util.startWobbleAnimation
import com.melmenex.myhealth.util.loadBase64Image
import com.centivo.participant.R
import logging.Logger
import javax.inject.Inject

class IncomingCallDialog(
    private val context: Context,
    private val di: AppComponent,
    private val accessToken: String,
    private val channelId: String,
    private val participantId: String,
    private val appointmentId: String? = null,
) : Contract.View, Animation.AnimationListener {

    interface Listener {

        fun onCallAccepted(accessToken: String, channelId: String, appointmentId: String?)

        fun onCallDeclined(participantId: String)
    }

    /**
     * Set by di.injectIncomingCallDialog in init, and read only through presenter, which returns
     * null if injection left it uninitialized.
     */
    @Suppress("PrivatePropertyName")
    @Inject
    lateinit var injectedPresenter: IncomingCallPresenter

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the dialog, so timer
     * callbacks run on that thread.
     */
    private var timerHandler = Handler()
    /**
     * Reads timerCallback when it runs, so the callback from the latest startTimer call fires, and
     * nothing happens if none was set.
     */
    private var timerRunnable = Runnable { timerCallback?.invoke() }
    private val view: View
    private val dialog: AlertDialog
    private var listener: Listener? = null
    private var timerCallback: (() -> Unit)? = null

    @SuppressLint("InflateParams")
    private fun inflateView(): View {
        val view = LayoutInflater.from(context).inflate(R.layout.incoming_call_dialog, null)
        return view
    }

    /**
     * Each of these lookups runs findViewById on the inflated layout at every access and yields
     * null if the id is absent, hence the safe calls throughout.
     */
    private val acceptImageButton: ImageButton?
        get() = view.findViewById(R.id.incomingCallDialogAccept)

    private val avatarImageView: ImageView?
        get() = view.findViewById(R.id.incomingCallDialogCallerPhoto)

    private val declineImageButton: ImageButton?
        get() = view.findViewById(R.id.incomingCallDialogDecline)

    private val nameTextView: TextView?
        get() = view.findViewById(R.id.incomingCallDialogCallerName)

    private val orgNameTextView: TextView?
        get() = view.findViewById(R.id.incomingCallDialogCallerOrgName)

    private val presenter: Contract.Presenter?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    init {
        // Injection runs first so the presenter exists before show attaches it.
        di.injectIncomingCallDialog(this)
        view = inflateView()
        dialog = AlertDialog.Builder(context, R.style.FullScreenDialogTheme).setView(view).create()
        // The wobble starts only once the dialog is shown, and registering this class as the
        // listener lets onAnimationEnd chain the next wobble.
        dialog.setOnShowListener {
            acceptImageButton?.startWobbleAnimation()?.setAnimationListener(this)
        }
        acceptImageButton?.setOnClickListener {
            // The listener receives values from the constructor, not from the presenter, so hide
            // clearing presenter state afterwards does not affect it.
            listener?.onCallAccepted(accessToken, channelId, appointmentId)
            hide()
        }
        declineImageButton?.setOnClickListener {
            listener?.onCallDeclined(participantId)
            hide()
        }
    }

    override fun clearName() {
        nameTextView?.text = ""
    }

    override fun clearOrgName() {
        orgNameTextView?.text = ""
    }

    override fun clearPhoto() {
        avatarImageView?.setImageResource(R.drawable.ic_avatar_dusk_blue)
    }

    override fun close() {
        hide()
    }

    /**
     * Both guards let hide run more than once, for example after a button click and again from the
     * presenter's close. The dialog is dismissed only while showing, and the presenter is detached
     * only while attached.
     */
    fun hide() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        if (presenter?.isAttached() == true) {
            presenter?.detach()
        }
    }

    override val internalName: String
        get() = IncomingCallDialog::class.java.name

    override fun onAnimationEnd(animation: Animation?) {
        Logger.debug("Animation ended: $animation")
        // Starting a fresh wobble with the same listener on every end keeps the animation looping.
        acceptImageButton?.startWobbleAnimation()?.setAnimationListener(this)
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }

    override fun onAnimationStart(animation: Animation?) {
    }

    override fun setName(name: String) {
        nameTextView?.text = name
    }

    override fun setOrgName(name: String) {
        orgNameTextView?.text = name
    }

    override fun setPhoto(base64Image: String) {
        avatarImageView?.loadBase64Image(base64Image, true)
    }

    fun show(listener: Listener) {
        this.listener = listener
        // The listener is stored before the presenter is attached, and the attach call starts the
        // first channel fetch before the dialog appears.
        presenter?.attach(this, channelId, participantId)
        dialog.show()
    }

    override fun startTimer(delayInMillis: Int, callback: () -> Unit) {
        this.timerCallback = callback
        // Each call replaces the callback and posts one more delayed run. With delayInMillis 1000,
        // the callback fires about one second later, once.
        timerHandler.postDelayed(timerRunnable, delayInMillis.toLong())
    }
}
