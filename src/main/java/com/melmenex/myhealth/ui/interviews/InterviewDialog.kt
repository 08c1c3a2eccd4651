/*
 * Shows one interview question at a time for an InterviewPresenter and sends each answer and
 * button tap back to it. The presenter is injected in init and reached only through
 * presenterOrNull, so without injection every call to it is skipped. The dialog's own onStart and
 * onStop, and the host's resume and pause when the context is a LifecycleOwner, start, attach and
 * detach the presenter. Each method that shows an input first hides the others, so only the latest
 * input kind stays visible. Option lists keep optionValues and selectedValues so that markSelected
 * can mark the chosen views by position.
 */
package com.melmenex.myhealth.ui.interviews

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.common.data.SelectOption
import com.centivo.participant.R
import com.melmenex.myhealth.MelmenexApp
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import javax.inject.Inject

/**
 * Asks the questions of one interview, one at a time, starting at questionId. A blocking interview
 * can't be closed before it is finished. When the interview ends (answered or dismissed) the
 * dialog closes and tells the app with the local broadcast [ACTION_DIALOG].
 */
class InterviewDialog(
    context: Context,
    private val interviewId: String,
    private val questionId: String,
    private val blocking: Boolean
) : Dialog(context), InterviewDetailView, LifecycleObserver {

    /**
     * Set by the component in init; it stays uninitialized when the application context is not a
     * MelmenexApp.
     */
    @Inject
    lateinit var presenter: InterviewPresenter

    override val internalName: String? = "InterviewDialog"

    /**
     * These views are looked up on each access rather than cached.
     */
    private val questionTextView: TextView? get() = findViewById(R.id.interviewDialogQuestion)
    private val progressView: ProgressBar? get() = findViewById(R.id.interviewDialogProgress)
    private val inputView: EditText? get() = findViewById(R.id.interviewDialogInput)
    private val pickerButton: Button? get() = findViewById(R.id.interviewDialogPicker)
    private val dropdownView: Spinner? get() = findViewById(R.id.interviewDialogDropdown)
    private val optionsLayout: LinearLayout? get() = findViewById(R.id.interviewDialogOptions)
    private val errorTextView: TextView? get() = findViewById(R.id.interviewDialogError)
    private val backButton: Button? get() = findViewById(R.id.interviewDialogBack)
    private val closeButton: Button? get() = findViewById(R.id.interviewDialogClose)
    private val skipButton: Button? get() = findViewById(R.id.interviewDialogSkip)
    private val submitButton: Button? get() = findViewById(R.id.interviewDialogSubmit)

    /**
     * Reading a lateinit before it is set throws, so every presenter call goes through this check
     * instead.
     */
    private val presenterOrNull: InterviewPresenter?
        get() = if (::presenter.isInitialized) presenter else null

    /** The answer values the option views stand for, in the order they were added. */
    private var optionValues: List<String> = emptyList()
    /**
     * The chosen option values: one entry for a single-choice list, one per comma-separated part
     * for a multiple-choice list.
     */
    private var selectedValues: List<String> = emptyList()
    private var multipleChoice = false
    /**
     * Lets showMessage run its body only once, so the closed broadcast is sent once even if
     * showMessage is called again.
     */
    private var closed = false

    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        // Every edit passes the whole current text to presenter.showError.
        override fun afterTextChanged(s: Editable?) {
            presenterOrNull?.showError(s?.toString().orEmpty())
        }
    }

    /**
     * Injection has to happen here, before onCreate and onStart read presenterOrNull. The
     * lifecycle observer is added only when the context is a LifecycleOwner.
     */
    init {
        (context.applicationContext as? MelmenexApp)?.daggerComponent?.injectInterviewDialog(this)
        (context as? LifecycleOwner)?.lifecycle?.addObserver(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.interview_dialog)
        window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // The close button and the cancel listener (back press or outside tap) both call
        // hideProgress, so both end the interview the same way.
        submitButton?.setOnClickListener { presenterOrNull?.onRetry() }
        skipButton?.setOnClickListener { presenterOrNull?.showProgress() }
        backButton?.setOnClickListener { presenterOrNull?.onRefresh() }
        closeButton?.setOnClickListener { presenterOrNull?.hideProgress() }
        inputView?.addTextChangedListener(textWatcher)
        setOnCancelListener { presenterOrNull?.hideProgress() }
    }

    override fun onStart() {
        super.onStart()
        // Each start passes the same interviewId, questionId and blocking flag, and onStop
        // detaches again.
        presenterOrNull?.startInterview(this, interviewId, questionId, blocking)
    }

    override fun onStop() {
        presenterOrNull?.detach()
        super.onStop()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onActivityResume() {
        // Re-attaches only while the dialog is showing and the presenter is not already attached,
        // so a resume that follows onStart does not attach twice.
        presenterOrNull?.let { if (isShowing && !it.isAttached()) it.attach(this) }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onActivityPause() {
        presenterOrNull?.detach()
    }

    // Loading
    override fun showLoading() { progressView?.visibility = View.VISIBLE }
    override fun hideLoading() { progressView?.visibility = View.GONE }

    /** A previous question exists: the back button shows. */
    override fun showLoading5() { backButton?.visibility = View.VISIBLE }
    /** Blocking interviews can't be closed. */
    override fun hideLoading5() {
        // setCancelable(false) also stops back presses and outside taps from cancelling, so the
        // cancel listener cannot end a blocking interview.
        closeButton?.visibility = View.GONE
        setCancelable(false)
    }
    override fun hideSubmitting() {
        closeButton?.visibility = View.VISIBLE
        setCancelable(true)
    }
    override fun navigateToSummary() { backButton?.visibility = View.GONE }

    /** Resets the page before the first question loads. */
    override fun onSubmitClicked() {
        questionTextView?.text = ""
        hideInputs()
        hideWarning()
    }

    // Skip and submit
    override fun showRetry() { skipButton?.visibility = View.VISIBLE }
    override fun hideRetry() { skipButton?.visibility = View.GONE }
    override fun showEmptyState() { skipButton?.visibility = View.GONE }
    override fun showInterviewComplete() { setSubmitEnabled(true) }
    override fun finishInterview() { setSubmitEnabled(false) }
    override fun setSubmitEnabled(enabled: Boolean) { submitButton?.isEnabled = enabled }
    /** Button questions answer on tap, so submit hides. */
    override fun showContent() { submitButton?.visibility = View.GONE }
    override fun showSubmitButton() { submitButton?.visibility = View.VISIBLE }
    /**
     * Focuses the text field and asks the input method to show the keyboard for it.
     */
    override fun showSubmitting() {
        inputView?.let { input ->
            input.requestFocus()
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(input, 0)
        }
    }
    override fun clearInput() {
        // Without a window token the field is not in a window, so there is no keyboard to hide.
        val token = inputView?.windowToken ?: return
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(token, 0)
    }
    override fun showSaved() { hideLoading() }

    // Question and messages
    /** A new question: the last answer's error goes with the old one. */
    override fun showErrorMessage(message: String) { questionTextView?.text = message; hideWarning() }
    override fun showSubtitle(subtitle: String) {
        errorTextView?.text = subtitle
        errorTextView?.visibility = View.VISIBLE
    }
    override fun hideWarning() { errorTextView?.visibility = View.GONE }
    override fun showWarning(message: String) {
        // Parsed the same way as in showOptions: in multiple choice "a,c" selects a and c; in
        // single choice the whole string is one value.
        selectedValues = if (multipleChoice) message.split(",") else listOf(message)
        markSelected()
    }

    // Inputs
    override fun showTitle(title: String) { showTextInput(null, title, InputType.TYPE_CLASS_TEXT) }

    override fun showDialog(title: String?, message: String) {
        // The flags combine with a bitwise or: a numeric keyboard that also allows a decimal point
        // and a minus sign.
        showTextInput(title, message, InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED)
    }

    override fun showResult(result: String?, date: LocalDate?) {
        showPicker(result, date?.toString()) {
            // DatePickerDialog counts months from 0 while LocalDate counts from 1, hence the -1
            // below and the +1 in the callback. March has monthValue 3 and opens as 2, and a
            // picked month 2 maps back to March.
            val d = date ?: LocalDate.now()
            DatePickerDialog(context, { _, y, m, day ->
                val picked = LocalDate.of(y, m + 1, day)
                pickerButton?.text = picked.toString()
                presenterOrNull?.onDateSelected(picked)
            }, d.year, d.monthValue - 1, d.dayOfMonth).show()
        }
    }

    override fun showTimeQuestion(title: String?, time: LocalTime?) {
        showPicker(title, time?.toString()) {
            val t = time ?: LocalTime.now()
            // The false argument asks for a 12-hour clock face.
            TimePickerDialog(context, { _, h, min ->
                val picked = LocalTime.of(h, min)
                pickerButton?.text = picked.toString()
                presenterOrNull?.onTimeSelected(picked)
            }, t.hour, t.minute, false).show()
        }
    }

    override fun showAnswer(answer: String?, dateTime: LocalDateTime?) {
        showPicker(answer, dateTime?.toString()) {
            val dt = dateTime ?: LocalDateTime.now()
            // Date and time are picked in two dialogs. The time dialog opens only after a date is
            // set, and the presenter hears nothing until both have been chosen.
            DatePickerDialog(context, { _, y, m, day ->
                TimePickerDialog(context, { _, h, min ->
                    val picked = LocalDateTime.of(y, m + 1, day, h, min)
                    pickerButton?.text = picked.toString()
                    presenterOrNull?.onDateTimeSelected(picked)
                }, dt.hour, dt.minute, false).show()
            }, dt.year, dt.monthValue - 1, dt.dayOfMonth).show()
        }
    }

    override fun showQuestions(options: List<SelectOption<String>>, title: String?) {
        showOptions(options, title.orEmpty(), false)
    }

    override fun showMultipleChoice(options: List<SelectOption<String>>, title: String) {
        showOptions(options, title, true)
    }

    override fun showSummary(options: List<SelectOption<String>>, title: String?, summarySubtitle: String) {
        hideInputs()
        dropdownView?.apply {
            visibility = View.VISIBLE
            prompt = title
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, options.map { it.label })
            // When no option has the current value, indexOfFirst gives -1, which coerceAtLeast
            // turns into the first entry; false selects it without animation.
            setSelection(options.indexOfFirst { it.value == summarySubtitle }.coerceAtLeast(0), false)
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // getOrNull skips positions that lie outside the options list.
                    options.getOrNull(position)?.let { presenterOrNull?.onTextAnswer(it.value) }
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
    }

    /** The interview is over: the dialog closes and the app is told. */
    override fun showMessage(message: String?) {
        if (closed) return
        closed = true
        // The interview-id extra carries the message when one is given, otherwise this dialog's
        // interviewId.
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_DIALOG).apply {
            putExtra(EXTRA_ACTION_TYPE, ACTION_CLOSED)
            putExtra(EXTRA_INTERVIEW_ID, message ?: interviewId)
        })
        (context as? LifecycleOwner)?.lifecycle?.removeObserver(this)
        if (isShowing) dismiss()
    }

    private fun hideInputs() {
        inputView?.visibility = View.GONE
        pickerButton?.visibility = View.GONE
        dropdownView?.visibility = View.GONE
        optionsLayout?.visibility = View.GONE
    }

    private fun showTextInput(hint: String?, value: String, type: Int) {
        hideInputs()
        inputView?.apply {
            // The watcher is removed around setText so that filling in a value is not sent to
            // showError as if it were typed.
            removeTextChangedListener(textWatcher)
            visibility = View.VISIBLE
            inputType = type
            this.hint = hint
            setText(value)
            addTextChangedListener(textWatcher)
        }
    }

    private fun showPicker(hint: String?, value: String?, onClick: () -> Unit) {
        hideInputs()
        pickerButton?.apply {
            visibility = View.VISIBLE
            // Shows the current value when there is one, otherwise the hint.
            text = value ?: hint
            setOnClickListener { onClick() }
        }
    }

    private fun showOptions(options: List<SelectOption<String>>, selected: String, multiple: Boolean) {
        hideInputs()
        multipleChoice = multiple
        optionValues = options.map { it.value }
        selectedValues = if (multiple) selected.split(",") else listOf(selected)
        optionsLayout?.apply {
            visibility = View.VISIBLE
            // Old option views are dropped so that child index i lines up with optionValues[i],
            // which markSelected relies on.
            removeAllViews()
            options.forEach { option ->
                val view = if (multiple) CheckBox(context) else Button(context)
                view.text = option.label
                // A tap sends only this option's value; selectedValues changes only when
                // showWarning or showOptions sets it.
                view.setOnClickListener { presenterOrNull?.onTextAnswer(option.value) }
                addView(view)
            }
        }
        markSelected()
    }

    private fun markSelected() {
        val layout = optionsLayout ?: return
        for (i in 0 until layout.childCount) {
            // Children past the end of optionValues count as not chosen. A CheckBox shows the
            // choice as checked, and any other child as selected.
            val chosen = optionValues.getOrNull(i)?.let { selectedValues.contains(it) } ?: false
            when (val child = layout.getChildAt(i)) {
                is CheckBox -> child.isChecked = chosen
                else -> child.isSelected = chosen
            }
        }
    }

    /**
     * Keys of the local broadcast that showMessage sends: receivers match ACTION_DIALOG and read
     * EXTRA_ACTION_TYPE and EXTRA_INTERVIEW_ID.
     */
    companion object {
        const val ACTION_DIALOG = "com.melmenex.myhealth.ui.interviews.INTERVIEW_DIALOG"
        const val EXTRA_ACTION_TYPE = "com.melmenex.myhealth.ui.interviews.ACTION_TYPE"
        const val ACTION_CLOSED = "com.melmenex.myhealth.ui.interviews.ACTION_CLOSED"
        const val EXTRA_INTERVIEW_ID = "com.melmenex.myhealth.ui.interviews.INTERVIEW_ID"
    }
}
