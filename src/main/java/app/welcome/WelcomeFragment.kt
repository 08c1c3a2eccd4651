/*
 * Shows the welcome screen: a title built around the app name, a help message and a next button
 * whose click is forwarded to the host activity.
 */
package app.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.centivo.participant.R

class WelcomeFragment: ImagePickerFragment() {

    interface WelcomeListener {

        /**
         * Called when the next button is clicked
         */
        fun onNextClicked()
    }

    private val nextButton: ButtonView?
        get() = view?.findViewById<View>(R.id.welcomeFragmentContinue) as? ButtonView

    /**
     * Resolved on every access. It is null when the host activity does not implement
     * WelcomeListener, and then the next button does nothing.
     */
    private val listener: WelcomeListener?
        get() = activity as? WelcomeListener

    private val messageView: BetterTextView?
        get() = view?.findViewById<View>(R.id.welcomeFragmentMessage) as? BetterTextView

    private val titleView: BetterTextView?
        get() = view?.findViewById<View>(R.id.welcomeFragmentTitle) as? BetterTextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.welcome_fragment, container, false)
    }

    /**
     * The view getters read view, so they return null until onCreateView has returned. That is why
     * the text is set here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fills the title string's "app" placeholder with the localized app name.
        titleView?.text = localize(R.string.welcomeToApp, mapOf("app" to localize(R.string.app_name)))
        messageView?.text = localize(R.string.helpText)
        nextButton?.configure(buttonText = localize(R.string.nextButton)) { listener?.onNextClicked() }
    }
}
