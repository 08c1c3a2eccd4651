/*
 * Inflates a labelled password field with a visibility button and a rule list, and hands its
 * events to an injected presenter that answers through PasswordInputView2. Typed text goes into
 * the password field, then to the text listener, then to the presenter. The presenter replies with
 * setRules or with the show and hide calls. inject must run before any presenter call can happen.
 * The presenter is attached when the view is attached to a window, with a flag that says whether a
 * validation listener is set, and it is detached when the view leaves the window.
 */
package com.melmenex.myhealth.ui.widgets.password

import android.content.Context
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.di.AppComponent
import com.centivo.participant.R
import com.google.android.material.textfield.TextInputLayout
import com.melmenex.myhealth.ui.widgets.EditTextView
import passwordinput.PasswordInputPresenter
import passwordinput.PasswordInputPresenterImpl
import passwordinput.PasswordInputView2
import passwordinput.PasswordRule
import passwordinput.PasswordValidationResult
import javax.inject.Inject

/**
 * Password field with a show/hide toggle. A field given a validation listener is a new-password
 * field: its presenter fetches the password rules, which show under the field from its first
 * focus on, each marked met or not as the password changes, and every check goes to the
 * validation listener.
 */
class PasswordInputView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), PasswordInputView2 {

    @Inject
    lateinit var injectedPresenter: PasswordInputPresenterImpl

    /**
     * Null until inject has run.
     */
    private val presenter: PasswordInputPresenter?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    private var textChangeListener: ((String) -> Unit)? = null
    /**
     * Whether this is set decides if the field acts as a new-password field, both for the
     * presenter flag and for showRules.
     */
    private var validationListener: ((PasswordValidationResult) -> Unit)? = null
    /**
     * Holds the latest input text, so setRules can report it in the validation result.
     */
    private var password = ""
    /**
     * Only showRules sets this, and nothing here clears it, so the rules stay visible after the
     * first focus.
     */
    private var rulesShown = false

    /**
     * These views are looked up on every access. A missing id, or a view of another type, gives
     * null and the call is skipped.
     */
    private val inputLayout: TextInputLayout?
        get() = findViewById<View>(R.id.passwordInputViewLayout) as? TextInputLayout

    private val input: EditTextView?
        get() = findViewById<View>(R.id.passwordInputViewInput) as? EditTextView

    private val visibilityButton: ImageButton?
        get() = findViewById<View>(R.id.passwordInputViewToggle) as? ImageButton

    private val rulesLayout: LinearLayout?
        get() = findViewById<View>(R.id.passwordInputViewRules) as? LinearLayout

    override val internalName: String
        get() = PasswordInputView::class.java.name

    init {
        orientation = VERTICAL
        inflate(context, R.layout.password_input_view, this)
        input?.apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            setOnTextChangeListener { value ->
                password = value
                textChangeListener?.invoke(value)
                // The text listener is called before the presenter, so it sees the text before any
                // rule update arrives through setRules.
                presenter?.onPasswordChanged(value)
            }
            // Only gaining focus matters. Losing focus leaves the rules shown.
            setOnFocusChangeListener { _, hasFocus -> if (hasFocus) showRules() }
        }
        // The button only notifies the presenter. The field itself changes through showPassword
        // and hidePassword.
        visibilityButton?.setOnClickListener { presenter?.onVisibilityToggled() }
    }

    /**
     * Sets the presenter; the view attaches it while it is attached to a window.
     */
    fun inject(component: AppComponent) {
        component.injectPasswordInputView(this)
        // If the view was attached before injection, onAttachedToWindow found no presenter, so the
        // presenter is attached here instead.
        if (isAttachedToWindow) presenter?.attachView(this, validationListener != null)
    }

    fun setLabel(label: String) {
        inputLayout?.hint = label
    }

    fun setText(text: String) {
        input?.setText(text)
    }

    fun setOnTextChangeListener(listener: (String) -> Unit) {
        textChangeListener = listener
    }

    fun setOnValidationListener(listener: (PasswordValidationResult) -> Unit) {
        validationListener = listener
        // A field injected while already attached was attached as a plain one; it becomes a
        // new-password field now.
        if (isAttachedToWindow) presenter?.attachView(this, true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Passes true only when a validation listener was set before the view was attached.
        presenter?.attachView(this, validationListener != null)
    }

    override fun onDetachedFromWindow() {
        presenter?.detach()
        super.onDetachedFromWindow()
    }

    private fun showRules() {
        // A field without a validation listener never shows rules, and the presenter hears
        // onRulesShown at most once.
        if (rulesShown || validationListener == null) return
        rulesShown = true
        rulesLayout?.visibility = View.VISIBLE
        presenter?.onRulesShown()
    }

    override fun showPassword() {
        input?.apply {
            transformationMethod = null
            // Puts the cursor at the end of the text, or at 0 when there is no text.
            setSelection(text?.length ?: 0)
        }
    }

    override fun hidePassword() {
        input?.apply {
            transformationMethod = PasswordTransformationMethod.getInstance()
            setSelection(text?.length ?: 0)
        }
    }

    /**
     * The password is valid when it is not empty and meets every rule.
     */
    override fun setRules(validationRules: List<PasswordRule>) {
        // The rows are rebuilt from scratch on each call, in the order of the given list.
        rulesLayout?.apply {
            removeAllViews()
            validationRules.forEach { rule ->
                addView(TextView(context).apply {
                    text = rule.label
                    setCompoundDrawablesRelativeWithIntrinsicBounds(
                        if (rule.isValid) R.drawable.password_rule_met else R.drawable.password_rule_unmet, 0, 0, 0
                    )
                    compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.passwordRuleIconPadding)
                    setTextColor(ContextCompat.getColor(context, if (rule.isValid) R.color.dark_grey else R.color.passwordRuleUnmet))
                })
            }
        }
        // With an empty rules list, all is true, so any non-empty password is reported valid. For
        // "abc" with one unmet rule, the result is invalid with the value "abc".
        validationListener?.invoke(
            PasswordValidationResult(isValid = password.isNotEmpty() && validationRules.all { it.isValid }, value = password)
        )
    }
}
