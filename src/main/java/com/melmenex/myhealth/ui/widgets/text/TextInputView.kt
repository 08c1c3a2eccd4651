/*
 * A compound form field that inflates a layout with a TextInputLayout, an edit text, an icon, a
 * message line and a touch-target button, then configures them from XML attributes or from a
 * flavor passed in code. The raw Android input type is mapped to a flavor. The flavor decides
 * whether the touch-target button shows and which flavor the presenter is attached with. Typed
 * values, initial values and change callbacks go to a ValueInputPresenter that exists only after
 * injectDependencies runs. The presenter calls back through the ValueInputView methods to open
 * pickers and to write text, and edit-text padding is recomputed on first draw, on focus changes
 * and on every text assignment.
 */
package com.melmenex.myhealth.ui.widgets.text

import android.content.Context
import android.content.res.ColorStateList
import android.text.InputType
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import app.di.AppComponent
import app.main.AppThemeAttrs
import app.tour.showDatePicker
import app.tour.showTimePicker
import app.valueinput.ValueInputPresenter
import app.valueinput.ValueInputPresenterImpl
import app.valueinput.ValueInputView
import com.melmenex.myhealth.ui.widgets.EditTextView
import com.melmenex.myhealth.ui.widgets.text.InputType as TextInputFlavor
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.getThemeColor
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputLayout

class TextInputView : ConstraintLayout, ValueInputView {

    /**
     * Set by di.injectTextInputView inside injectDependencies; until then the presenter getter
     * returns null and every presenter call in this class is skipped.
     */
    lateinit var injectedPresenter: ValueInputPresenterImpl

    private var bordered: Boolean = true
    /**
     * Like the other presenter-backed values below, a value assigned before injectDependencies is
     * only stored in the field, and injectDependencies does not copy it to the presenter
     * afterwards.
     */
    var date: LocalDate? = null
        set(value) {
            field = value
            presenter?.date = value
        }
    var datetime: LocalDateTime? = null
        set(value) {
            field = value
            presenter?.datetime = value
        }
    var double: Double? = null
        set(value) {
            field = value
            presenter?.doubleValue = value
        }
    var error: String? = null
        set(value) {
            // The color depends only on whether the new error is non-empty: error = "Required"
            // shows that text in the error color, while error = null restores the message text in
            // the normal color and tints the hint the same way.
            val color = getColorState(!value.isNullOrEmpty())
            messageTextView?.apply {
                text = value
                setTextColor(color)

                if (value.isNullOrEmpty()) {
                    text = message
                }
            }
            inputLayout?.setDefaultHintTextColor(color)
            field = value
        }
    var initialDate: LocalDate? = null
        set(value) {
            field = value
            presenter?.initialDate = value
        }
    var initialTime: LocalTime? = null
        set(value) {
            field = value
            presenter?.initialTime = value
        }
    var label: String
        get() {
            return inputLayout?.hint?.toString() ?: ""
        }
        set(value) {
            inputLayout?.hint = value
        }
    var maxDate: LocalDate? = null
    var message: String? = null
        set(value) {
            // While an error is showing the message is only stored, so it appears once the error
            // is cleared, through the fallback in the error setter.
            if (error.isNullOrEmpty()) {
                messageTextView?.apply {
                    text = value
                    setTextColor(getColorState(false))
                }
            }
            field = value
        }
    var precision: Int = 0
        set(value) {
            field = value
            presenter?.decimalDigits = value
        }
    var inputType: Int
        get() = inputEditTextView?.inputType ?: InputType.TYPE_CLASS_TEXT
        set(value) {
            // Changing the type can change the flavor, so the touch-target button's visibility is
            // recomputed at once.
            inputEditTextView?.inputType = value
            updateTouchTargetVisibility()
        }
    var imeOptions: Int
        get() = inputEditTextView?.imeOptions ?: EditorInfo.IME_ACTION_DONE
        set(value) {
            inputEditTextView?.imeOptions = value
        }
    var text: String?
        get() = inputEditTextView?.text.toString()
        set(value) {
            inputEditTextView?.setText(value)
            // Padding is first computed as unfocused, and refocusInput then cycles focus so the
            // focus listener recomputes it, without opening the keyboard.
            updatePadding(focused = false, hasText = !value.isNullOrEmpty())
            refocusInput()
        }
    var time: LocalTime? = null
        set(value) {
            field = value
            presenter?.time = value
        }
    var textColor: Int?
        get() {
            return null
        }
        set(value) {
            value?.let {
                inputEditTextView?.setTextColor(it)
            }
        }
    private var touchTargetEnabled: Boolean = false

    override val internalName: String
        get() = TextInputView::class.java.name

    private var clickListener: ((View) -> Unit)? = null
    private var focusChangeListener: ((View, Boolean) -> Unit)? = null

    /**
     * Checking isInitialized avoids the exception lateinit throws when read before injection.
     */
    private val presenter: ValueInputPresenter?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    /**
     * Child views are looked up on every access rather than cached, so these getters resolve only
     * after the constructor has inflated the layout.
     */
    private val iconImageView: ImageView?
        get() = findViewById<View>(R.id.textInputViewIcon) as? ImageView

    private val inputEditTextView: EditTextView?
        get() = findViewById<View>(R.id.textInputViewInput) as? EditTextView

    private val inputLayout: TextInputLayout?
        get() = findViewById<View>(R.id.textInputViewLayout) as? TextInputLayout

    private val inputMaterialCardView: MaterialCardView?
        get() = findViewById<View>(R.id.textInputViewCard) as? MaterialCardView

    private val messageTextView: TextView?
        get() = findViewById<View>(R.id.textInputViewMessage) as? TextView

    private val touchTargetButton: Button?
        get() = findViewById<View>(R.id.textInputViewTouchTargetButton) as? Button

    // Sum of the top offsets from the edit text up to the input layout
    private val textInputLayoutTopSpace: Int
        get() {
            // Each pass adds the current view's top before moving to its parent, so the edit
            // text's top and those of its ancestors below the input layout are counted but not the
            // layout's own; with no edit text the result is 0.
            var space = 0
            var currentView: View = inputEditTextView ?: return space
            do {
                space += currentView.top
                currentView = currentView.parent as View
            } while (currentView.id != inputLayout?.id)
            return space
        }

    /**
     * Lookup is by exact equality of the combined flags, so a type carrying extra flags, such as
     * TYPE_CLASS_NUMBER with TYPE_NUMBER_FLAG_SIGNED, finds no entry and callers fall back to
     * Text.
     */
    private val inputTypeFlavors = mapOf(
        (InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE) to TextInputFlavor.Date,
        (InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_NORMAL) to TextInputFlavor.Datetime,
        (InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_TIME) to TextInputFlavor.Time,
        (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL) to TextInputFlavor.Decimal,
        (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) to TextInputFlavor.Email,
        InputType.TYPE_CLASS_PHONE to TextInputFlavor.PhoneNumber,
        InputType.TYPE_CLASS_NUMBER to TextInputFlavor.Integer
    )

    /**
     * Reverse of inputTypeFlavors; Text has no entry, so the flavor constructor falls back to
     * TYPE_CLASS_TEXT for it.
     */
    private val flavorInputTypes = mapOf(
        TextInputFlavor.Date to (InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE),
        TextInputFlavor.Datetime to (InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_NORMAL),
        TextInputFlavor.Decimal to (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL),
        TextInputFlavor.Email to (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
        TextInputFlavor.PhoneNumber to InputType.TYPE_CLASS_PHONE,
        TextInputFlavor.Integer to InputType.TYPE_CLASS_NUMBER,
        TextInputFlavor.Time to (InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_TIME)
    )

    /**
     * Set by refocusInput so the focus gain it causes does not open the soft keyboard; the edit
     * text's focus listener resets it on the next focus change event.
     */
    private var suppressFocusClear = false

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Inflation must come first because every view getter above searches the inflated
        // children.
        inflate(context, R.layout.text_input_view, this)

        var touchButtonHeight = 0

        // Attribute indices within the TextInputView styleable
        attrs?.let {
            // Missing attributes keep the default given to each getter, and without attrs nothing
            // is read, so bordered stays true and touchTargetEnabled false.
            val a = context.obtainStyledAttributes(it, AppThemeAttrs.textInputViewStyleable)
            if (a.hasValue(6)) {
                inputLayout?.hint = a.getText(6).toString()
            }
            inputEditTextView?.apply {
                // Set on the edit text directly, bypassing this class's inputType setter; the
                // visibility update that setter would trigger runs after the block instead.
                inputType = a.getInteger(3, InputType.TYPE_CLASS_TEXT)
                imeOptions = a.getInteger(4, EditorInfo.IME_ACTION_DONE)
            }
            if (a.hasValue(1)) {
                // Goes through the text setter, so padding and refocusInput run here, before
                // attachListeners has installed any listener.
                text = a.getText(1).toString()
            }
            setIcon(a.getResourceId(5, 0))
            touchTargetEnabled = a.getBoolean(7, false)
            bordered = a.getBoolean(2, true)
            touchButtonHeight = a.getDimensionPixelOffset(0, 0)
            a.recycle()
        }

        // Must run after touchTargetEnabled is read, since visibility depends on it as well as on
        // the input type.
        updateTouchTargetVisibility()
        // Unbordered fields make the card fill the parent's height, with a minimum height taken
        // from the dimension attribute only when it is positive; reassigning layoutParams makes
        // the change take effect.
        if (bordered.not()) {
            inputMaterialCardView?.apply {
                if (touchButtonHeight > 0) {
                    minimumHeight = touchButtonHeight
                }
                layoutParams.apply {
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                }.also {
                    layoutParams = it
                }
            }
        }
        attachListeners()
    }

    /**
     * Builds the field without attributes, so the primary constructor uses its defaults; inputType
     * is set last so its setter updates the touch target for the chosen flavor.
     */
    constructor(context: Context, flavor: TextInputFlavor, label: String) : this(context, null) {
        this.label = label
        imeOptions = EditorInfo.IME_ACTION_DONE
        inputType = flavorInputTypes[flavor] ?: InputType.TYPE_CLASS_TEXT
    }

    private fun attachListeners() {
        inputLayout?.apply {
            // Waits for the first pass where the layout has a height, then removes itself and
            // applies padding once; returning false cancels that frame's draw so the next one uses
            // the new padding.
            viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    return when {
                        height < 1 -> true // the drawing is not ready yet
                        // the drawing is done
                        else -> {
                            val editText = inputEditTextView ?: return true // no edit text to adjust yet
                            viewTreeObserver.removeOnPreDrawListener(this)
                            updatePadding(
                                focused = editText.hasFocus(),
                                hasText = !editText.text.isNullOrEmpty()
                            )
                            false
                        }
                    }
                }
            })
            // Focus that lands on the layout itself is passed on to the edit text.
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    inputEditTextView?.requestFocus()
                }
            }
        }
        inputEditTextView?.apply {
            setOnClickListener {
                clickListener?.invoke(it)
            }
            // The caller's listener runs first, then padding animates to the new state; the
            // keyboard is requested on focus gain unless refocusInput caused it.
            setOnFocusChangeListener { view, hasFocus ->
                focusChangeListener?.invoke(view, hasFocus)
                updatePadding(focused = hasFocus, hasText = !text.isNullOrEmpty(), animate = true)
                if (hasFocus.and(suppressFocusClear.not())) {
                    (this@TextInputView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                        ?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
                }
                if (suppressFocusClear) {
                    suppressFocusClear = false
                }
            }
        }
        // The touch-target button reports to the same stored callback as the edit text, so clicks
        // on either surface reach one listener.
        touchTargetButton?.setOnClickListener {
            clickListener?.invoke(it)
        }
    }

    /**
     * Picks one of two theme attribute indices by hasError and wraps the resolved color in a
     * single-color ColorStateList, so the same color applies in every view state.
     */
    private fun getColorState(hasError: Boolean): ColorStateList {
        // Attribute indices within the BaseAppTheme styleable
        val colorRes = if (hasError) 22 else 95
        return ColorStateList.valueOf(context.getThemeColor(AppThemeAttrs.BaseAppTheme, colorRes))
    }

    private fun updateTouchTargetVisibility() {
        val touchTargetFlavors = listOf(TextInputFlavor.Date, TextInputFlavor.Datetime, TextInputFlavor.Time)
        // Example: TYPE_CLASS_DATETIME or TYPE_DATETIME_VARIATION_TIME maps to Time and shows the
        // button; TYPE_CLASS_TEXT has no entry, falls back to Text, and shows it only if
        // touchTargetEnabled is true.
        val showTouchTarget = (inputTypeFlavors[inputType] ?: TextInputFlavor.Text) in touchTargetFlavors

        val isInputEnabled = touchTargetEnabled || showTouchTarget
        touchTargetButton?.visibility = if (isInputEnabled) View.VISIBLE else View.GONE
    }

    private fun updatePadding(focused: Boolean, hasText: Boolean, animate: Boolean = false) {
        // The delayed transition animates the padding change that follows; only the focus listener
        // asks for it.
        if (animate) {
            inputLayout?.apply {
                TransitionManager.beginDelayedTransition(this)
            }
        }
        // An empty unfocused field gets bottom padding equal to textInputLayoutTopSpace; once
        // focused or filled the bottom drops to 9 dp, and the top stays 2 dp in both cases.
        if (focused.not() && hasText.not()) {
            inputEditTextView?.apply {
                setPadding(0, this@TextInputView.dpToPxInt(2), 0, textInputLayoutTopSpace)
            }
        } else {
            inputEditTextView?.apply {
                setPadding(0, this@TextInputView.dpToPxInt(2), 0, this@TextInputView.dpToPxInt(9))
            }
        }
    }

    fun refocusInput() {
        inputEditTextView?.apply {
            // The gain followed by a loss makes the focus listener notify focusChangeListener and
            // recompute padding twice, while the flag keeps the gain from showing the keyboard.
            suppressFocusClear = true
            requestFocus()
            clearFocus()
        }
    }

    // Operations

    fun resetInput() {
        inputEditTextView?.showKeyboard()
    }

    fun injectDependencies(di: AppComponent) {
        // Injection must come first so presenter is non-null. The flavor is read from the current
        // inputType, so the type should be final before this call, and listener setters that go
        // through the presenter have no effect if called earlier.
        di.injectTextInputView(this)
        val flavor = inputTypeFlavors[inputType] ?: TextInputFlavor.Text
        presenter?.attachView(this, flavor)

        // Only date, datetime and time flavors get a click handler, and it hands the click to
        // presenter.onInputClicked.
        if (flavor in listOf(TextInputFlavor.Date, TextInputFlavor.Datetime, TextInputFlavor.Time)) {
            setOnClickListener {
                presenter?.onInputClicked()
            }
        }
    }

    fun setEditorActive(active: Boolean) {
        inputEditTextView?.hideKeyboard(active)
    }

    fun disableInput() {
        inputEditTextView?.isEnabled = false
    }

    fun enableInput() {
        inputEditTextView?.isEnabled = true
    }

    override fun hideIcon() {
        iconImageView?.hideView()
    }

    override fun setIcon(resourceId: Int) {
        // A resource id of 0, the constructor's default, leaves the icon as it is.
        if (resourceId != 0) {
            iconImageView?.setImageResource(resourceId)
            iconImageView?.showView()
        }
    }

    // Events and Listeners

    fun setOnActionListener(listener: (Int) -> Boolean) {
        inputEditTextView?.setOnEditorActionListener { _, actionId, _ ->
            listener(actionId)
        }
    }

    fun setOnClickListener(listener: (View) -> Unit) {
        // Stored rather than set on this view; the edit text and touch-target button invoke it
        // through attachListeners.
        clickListener = listener
    }

    fun setOnDateChangeListener(listener: (LocalDate) -> Unit) {
        presenter?.onDateChangeListener = listener
    }

    fun setOnDatetimeChangeListener(listener: (LocalDateTime) -> Unit) {
        presenter?.onDatetimeChangeListener = listener
    }

    fun setOnDoubleChangeListener(listener: (Double?) -> Unit) {
        // The decimal listener is stored on the presenter and each text change is passed to
        // presenter.onTextChanged; the integer variant below does the same with the integer
        // listener.
        presenter?.onDecimalChangeListener = listener
        inputEditTextView?.setOnTextChangeListener {
            presenter?.onTextChanged(it)
        }
    }

    fun setOnFocusChangeListener(listener: (View, Boolean) -> Unit) {
        focusChangeListener = listener
    }

    fun setOnIntChangeListener(listener: (Int) -> Unit) {
        presenter?.onIntegerChangeListener = listener
        inputEditTextView?.setOnTextChangeListener {
            presenter?.onTextChanged(it)
        }
    }

    fun setOnTextChangeListener(listener: (String) -> Unit) {
        inputEditTextView?.setOnTextChangeListener {
            listener(it)
        }
    }

    fun setOnTimeChangeListener(listener: (LocalTime) -> Unit) {
        presenter?.onTimeChangeListener = listener
    }

    fun setLabelAndDateListener(label: String, listener: (LocalDate) -> Unit) {
        // The date and datetime versions reach the presenter, so they only take effect after
        // injectDependencies; the text version works at any time.
        this.label = label
        setOnDateChangeListener(listener)
    }

    fun setLabelAndDatetimeListener(label: String, listener: (LocalDateTime) -> Unit) {
        this.label = label
        setOnDatetimeChangeListener(listener)
    }

    fun setLabelAndTextListener(label: String, listener: (String) -> Unit) {
        this.label = label
        setOnTextChangeListener(listener)
    }

    // ValueInputView Interface

    override fun showDatePicker(date: LocalDate) {
        // maxDate bounds the picker, and the chosen date goes back to the presenter rather than
        // straight into the field.
        showDatePicker(context, date, maxDate, { selectedDate: LocalDate ->
            presenter?.onDateSelected(selectedDate)
        })
    }

    override fun showTimePicker(time: LocalTime) {
        showTimePicker(context, time, { selectedTime: LocalTime ->
            presenter?.onTimeSelected(selectedTime)
        })
    }

    override fun setValue(value: String) {
        // Assigning through text updates padding and cycles focus like any other text change.
        text = value
    }
}
