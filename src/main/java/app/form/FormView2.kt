/*
 * Builds an Android form at runtime from a FormSchema, adding one input per property in
 * schema.order to the inflated form_view layout. Each input's change listener forwards the edited
 * value, by property name, to the injected presenter. The presenter writes values and errors back
 * through the FormView setters, which look up the matching input in one of three name-keyed maps.
 * Injection must happen before the fields are built, and the presenter is bound only once every
 * field exists.
 */
package app.form

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.common.data.SelectOption
import app.di.AppComponent
import com.melmenex.myhealth.models.common.form.FieldSchemaNumber
import com.melmenex.myhealth.models.common.form.FieldSchemaString
import com.melmenex.myhealth.models.common.form.FormSchema
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.select.SelectInputView
import com.melmenex.myhealth.ui.widgets.text.InputType
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.hideView
import com.centivo.participant.R
import javax.inject.Inject
import com.google.gson.JsonObject
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime

@SuppressLint("ViewConstructor")
class FormView2 : LinearLayout, FormView {

    /**
     * Each property name is stored in exactly one map, chosen by its schema type, so the setters
     * test the select maps first and fall back to the text inputs.
     */
    private val doubleSelectViews = HashMap<String, SelectInputView<Double>>()
    private val stringSelectViews = HashMap<String, SelectInputView<String>>()
    private val textViews = HashMap<String, TextInputView>()

    /**
     * Filled by di.injectFormView2 in the schema constructor. A view built with only a Context
     * never has it set.
     */
    @set:Inject
    lateinit var injectedPresenter: FormPresenterImpl

    private var saveButton: ButtonView? = null

    private val presenter: FormPresenter?
        get() = if (this::injectedPresenter.isInitialized) {
            injectedPresenter
        } else {
            null
        }

    private val errorsLayout: LinearLayout?
        get() {
            // Looked up on each access rather than cached, so a layout without this id gives null
            // and callers skip the work.
            return this.findViewById<View>(R.id.formViewErrors) as? LinearLayout
        }

    private val fieldsLayout: LinearLayout?
        get() {
            return this.findViewById<View>(R.id.formViewFields) as? LinearLayout
        }

    private val cancelButtonView: ButtonView?
        get() {
            return this.findViewById<View>(R.id.formViewCancel) as? ButtonView
        }

    private val saveButtonView: ButtonView?
        get() {
            // A save button passed in from outside takes priority over the one inside the inflated
            // layout.
            return saveButton ?: this.findViewById<View>(R.id.formViewSave) as? ButtonView
        }

    constructor(context: Context) : super(context) {
        // Inflates the shared layout into this view, so the lookups above find their children
        // here.
        View.inflate(context, R.layout.form_view, this)
        layoutParams = LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        orientation = VERTICAL
        isFocusableInTouchMode = true
    }

    /**
     * Injection runs first because the field listeners and the bind call below need the presenter.
     * Order names with no entry in schema.properties, and schema types other than string and
     * number, add nothing.
     */
    constructor(context: Context, di: AppComponent, schema: FormSchema, value: JsonObject, useDefaultTimes: Boolean) : this(context) {
        di.injectFormView2(this)
        schema.order.forEach { property ->
            val fieldSchema = schema.properties[property] ?: return@forEach
            when (fieldSchema) {
                is FieldSchemaString -> {
                    when (fieldSchema.choiceType) {
                        "Datetime" -> {
                            // Preset begin and end times only when default times are requested
                            val datetime: LocalDateTime? = if (useDefaultTimes) {
                                // Only the properties named beginTime and endTime get a preset. If
                                // today is the 10th, beginTime starts on the 9th at 22:00 and
                                // endTime on the 10th at 06:00.
                                when (property) {
                                    "beginTime" -> {
                                        di.getClock().today().minusDays(1L).atTime(22, 0)
                                    }
                                    "endTime" -> {
                                        di.getClock().today().atTime(6, 0)
                                    }
                                    else -> {
                                        null
                                    }
                                }
                            } else {
                                null
                            }
                            this.addTextField(di, property, fieldSchema.title, InputType.Datetime, datetime)
                        }
                        "Date" -> {
                            this.addTextField(di, property, fieldSchema.title, InputType.Date)
                        }
                        "Select" -> {
                            addStringSelect(property, fieldSchema.title, fieldSchema)
                        }
                        else -> {
                            this.addTextField(di, property, fieldSchema.title, InputType.Text)
                        }
                    }
                }
                is FieldSchemaNumber -> {
                    if (fieldSchema.choiceType == "Select") {
                        addDoubleSelect(property, fieldSchema.title, fieldSchema)
                    } else {
                        this.addTextField(di, property, fieldSchema.title, InputType.Decimal)
                    }
                }
                else -> {}
            }
        }

        // Binding runs after all fields are added, so values the presenter pushes through the
        // setters reach existing inputs.
        presenter?.bind(this, schema, value)
    }

    constructor(
            context: Context, di: AppComponent, schema: FormSchema, value: JsonObject,
            cancelLabel: String, saveLabel: String, useDefaultTimes: Boolean
    ) : this(context, di, schema, value, useDefaultTimes) {
        // Labels are set after the delegated constructor has built and bound the fields.
        cancelButtonView?.apply {
            text = cancelLabel
            showView()
        }

        saveButtonView?.apply {
            text = saveLabel
            showView()
        }
    }

    constructor(context: Context, di: AppComponent, schema: FormSchema, value: JsonObject, saveButtonView: ButtonView, useDefaultTimes: Boolean = false) : this(context, di, schema, value, useDefaultTimes) {
        // Assigned only after the delegated constructor, including presenter binding, has
        // finished. From then on saveButtonView returns this button.
        this.saveButton = saveButtonView
    }

    private fun addStringSelect(name: String, title: String, schema: FieldSchemaString) {
        val options = arrayListOf<SelectOption<String>>()
        // Labels pair with values by index, and a missing label falls back to the value's text.
        // For enum [a, b] with enumLabels [A], the options read A and b.
        schema.enum?.forEachIndexed { index, stringValue ->
            options.add(SelectOption(label = schema.enumLabels?.getOrNull(index) ?: stringValue.toString(), value = stringValue))
        }

        val selectView = SelectInputView(context, title, options).apply {
            setSelectionListener { newValue ->
                presenter?.updateString(name, newValue?.value ?: "")
            }
        }
        fieldsLayout?.addView(selectView)
        stringSelectViews[name] = selectView
    }

    private fun addDoubleSelect(name: String, title: String, schema: FieldSchemaNumber) {
        val options = arrayListOf<SelectOption<Double>>()
        schema.enum?.forEachIndexed { index, numberValue ->
            options.add(SelectOption(label = schema.enumLabels?.getOrNull(index) ?: numberValue.toString(), value = numberValue.toDouble()))
        }

        val selectView = SelectInputView<Double>(context, title, options).apply {
            setSelectionListener { newValue ->
                presenter?.updateNumber(name, newValue?.value)
            }
        }
        fieldsLayout?.addView(selectView)
        doubleSelectViews[name] = selectView
    }

    /**
     * The inputType decides which listener is attached and which presenter update it calls. Only
     * Datetime and Date fields use the initial date.
     */
    private fun addTextField(diComponent: AppComponent, name: String, title: String, inputType: InputType, date: LocalDateTime? = null) {
        val textInputView = TextInputView(context, inputType, title)
        // Dependencies are injected before the input's initial values and listeners are set.
        textInputView.injectDependencies(diComponent)

        when (inputType) {
            InputType.Datetime -> {
                textInputView.initialDate = date?.toLocalDate()
                textInputView.initialTime = date?.toLocalTime()
                textInputView.setOnDatetimeChangeListener { newDate ->
                    presenter?.updateDatetime(name, newDate)
                }
            }
            InputType.Date -> {
                textInputView.initialDate = date?.toLocalDate()
                textInputView.setOnDateChangeListener { newDate ->
                    presenter?.updateDate(name, newDate)
                }
            }
            InputType.Decimal -> {
                textInputView.setOnTextChangeListener { newValue ->
                    presenter?.updateNumber(name, newValue.toDoubleOrNull())
                }
            }
            else -> {
                textInputView.setOnTextChangeListener { newValue ->
                    presenter?.updateString(name, newValue)
                }
            }
        }

        fieldsLayout?.addView(textInputView)
        // A repeated name replaces the earlier map entry, but both inputs stay in the layout.
        textViews[name] = textInputView
    }

    /**
     * Removes every message added by showError and hides the panel until the next error.
     */
    override fun clearErrors() {
        errorsLayout?.apply {
            removeAllViews()
            hideView()
        }
    }

    /**
     * A name found in neither map is ignored.
     */
    override fun setNumberValue(name: String, value: Double?) {
        if (doubleSelectViews.containsKey(name)) {
            doubleSelectViews[name]?.value = value
        } else {
            textViews[name]?.double = value
        }
    }

    /**
     * Only text inputs hold dates, so select names are ignored here.
     */
    override fun setDateValue(name: String, date: LocalDate?) {
        textViews[name]?.date = date
    }

    override fun setStringValue(name: String, value: String) {
        if (stringSelectViews.containsKey(name)) {
            stringSelectViews[name]?.value = value
        } else {
            textViews[name]?.setValue(value)
        }
    }

    override fun setDatetimeValue(name: String, datetime: LocalDateTime?) {
        textViews[name]?.datetime = datetime
    }

    /**
     * Messages accumulate until clearErrors runs. The bottom margin is set after addView, because
     * adding the view gives it LinearLayout params. If the panel is missing, the view is never
     * added and the margin is skipped.
     */
    override fun showError(message: String) {
        val betterTextView = BetterTextView(context, message, R.color.lipstick)
        errorsLayout?.apply {
            addView(betterTextView)
            showView()
        }

        (betterTextView.layoutParams as? LayoutParams)?.bottomMargin = betterTextView.dpToPxInt(10)
    }

    /**
     * Reports the runtime class name, so a subclass reports its own name.
     */
    override val internalName: String get() {
        return javaClass.name
    }

    /**
     * Only text inputs can show a field error, so errors for select fields are dropped.
     */
    override fun showFieldError(name: String, error: String) {
        textViews[name]?.error = error
    }

    /**
     * Hands the validator to the presenter. On an uninjected view it is dropped silently.
     */
    fun setAdditionalValidationListener(listener: (JsonObject) -> FormView.Error?) {
        presenter?.setResultListener(listener)
    }

    fun setOnCancelClickListener(listener: () -> Unit) {
        cancelButtonView?.setOnClickListener(listener)
    }

    fun setOnSaveClickListener(listener: () -> Unit) {
        saveButtonView?.setOnClickListener(listener)
    }

    fun setOnValueChangeListener(listener: (JsonObject) -> Unit) {
        // Delivered through the presenter, so it is lost if injection has not happened.
        presenter?.setChangeListener(listener)
    }

    /**
     * Targets the external save button once one has been assigned, otherwise the button in the
     * layout.
     */
    override fun setSaveButtonEnabled(enabled: Boolean) {
        saveButtonView?.setButtonEnabled(enabled)
    }

    fun setSaveLoading(loading: Boolean) {
        saveButtonView?.setLoading(loading)
    }

    private companion object

}
