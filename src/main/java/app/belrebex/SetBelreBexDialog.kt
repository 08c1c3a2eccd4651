/*
 * Shows a non-cancelable dialog for entering a numeric goal and relays user input to an injected
 * presenter, which calls back through the BelreBexView methods. onCreate injects the presenter,
 * inflates the layout and configures the title, input and buttons. Only then does it attach the
 * view with the starting goal, and onStop detaches it. Every presenter call goes through
 * resolvePresenter, so nothing reaches a presenter before injection has run.
 */
package app.belrebex

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.melmenex.myhealth.ui.base.BaseActivity
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.setButtonViewTextAndClick
import com.melmenex.myhealth.util.setTextOrRender
import com.centivo.participant.R
import javax.inject.Inject

class SetBelreBexDialog(
    private val context: BaseActivity,
    private val goal: Double?,
    private val onGoalSet: () -> Unit
) :
    AlertDialog(context),
    BelreBexView {

    @Inject
    lateinit var injectedPresenter: SetBelreBexPresenter

    /**
     * Returns null until injection has filled the field, so callbacks that fire before onCreate
     * injects do not throw.
     */
    private fun resolvePresenter(): BelreBexPresenterContract? =
        if (::injectedPresenter.isInitialized) injectedPresenter else null

    /**
     * Each getter re-resolves its view from the content view, and is null before setContentView or
     * on a type mismatch.
     */
    private val titleView get() = findViewById<View>(R.id.setBelreBexDialogTitle) as? BetterTextView
    private val goalInput get() = findViewById<View>(R.id.setBelreBexDialogGoal) as? TextInputView
    private val saveButton get() = findViewById<View>(R.id.setBelreBexDialogSave) as? ButtonView
    private val cancelButton get() = findViewById<View>(R.id.setBelreBexDialogCancel) as? ButtonView
    private val errorView get() = findViewById<View>(R.id.setBelreBexDialogError) as? BetterTextView

    private fun localize(resId: Int, params: Map<String, String>? = null): String =
        context.localize(resId, params)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes first so the presenter exists for the listeners and the attach call
        // below.
        context.di.injectSetBelreBexDialog(this)

        setContentView(R.layout.set_body_mass_goal_dialog)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)

        titleView?.text = localize(R.string.weightGoal)

        goalInput?.apply {
            precision = 1
            injectDependencies(this@SetBelreBexDialog.context.di)
            label = localize(R.string.goalWeightLbs)
            // Each changed value, possibly null, is forwarded to the presenter.
            setOnDoubleChangeListener { value ->
                resolvePresenter()?.onGoalChanged(value)
            }
        }

        cancelButton?.apply {
            setButtonViewTextAndClick(
                text = localize(R.string.cancelButton)
            ) {
                resolvePresenter()?.cancelClicked()
            }
        }

        saveButton?.apply {
            setButtonViewTextAndClick(
                text = localize(R.string.saveButton)
            ) {
                resolvePresenter()?.saveClicked()
            }
        }

        // Attached last, after the content and listeners exist, so showGoal can fill the input.
        resolvePresenter()?.attachView(this, goal)
    }

    override fun onStop() {
        super.onStop()
        resolvePresenter()?.detach()
    }

    override fun showGoal(goal: Double?) {
        goalInput?.double = goal
    }

    override fun setSaveLoading(loading: Boolean) {
        saveButton?.setLoading(loading)
    }

    override fun showError(message: String) {
        errorView?.setTextOrRender(message)
    }

    /**
     * Dismisses in both cases, and onGoalSet runs only after a successful save.
     */
    override fun closeDialog(success: Boolean) {
        dismiss()
        if (success) {
            onGoalSet.invoke()
        }
    }

    override val internalName: String get() = SetBelreBexDialog::class.java.name
}
