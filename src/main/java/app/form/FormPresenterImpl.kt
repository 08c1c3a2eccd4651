/*
 * Keeps a form's answers in a JsonObject, checks them against a FormSchema, and mirrors values,
 * errors and the save button onto a FormView. bind must come first: it attaches the view, adopts
 * the caller's JsonObject and pushes each supported field to the view. Each update method then
 * writes or removes one key in server format, re-checks that field and calls refresh. refresh
 * re-checks cross-field limits, notifies the change listener and lets the result listener veto
 * saving. Validity lives in fieldInvalidMap and limitFailures, and isFormValid reads both.
 */
package app.form

import com.melmenex.myhealth.models.common.form.FieldSchemaNumber
import com.melmenex.myhealth.models.common.form.FieldSchemaString
import com.melmenex.myhealth.models.common.form.FormSchema
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDate
import com.melmenex.myhealth.util.formatDateTime
import com.melmenex.myhealth.util.formatDecimal
import com.melmenex.myhealth.util.getOrDefaultNullable
import com.melmenex.myhealth.util.parseServerDate
import com.melmenex.myhealth.util.parseServerDateTimeToLocal
import com.centivo.participant.R
import app.data.DataManager
import kotlinx.coroutines.CoroutineDispatcher
import com.google.gson.JsonObject
import app.time.Clock
import app.time.DateFormat
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneOffset

/**
 * tardis supplies the zone used to store picked datetimes as UTC, and it is passed to the parser
 * that reads them back.
 */
class FormPresenterImpl(
    private val tardis: Clock,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
):  BasePresenter<FormView>(
        dataManager,
        i18n,
        dispatcher
    ), FormPresenter {

    /**
     * Null until bind and again after detach; while null, no field counts as required and no
     * limits are checked.
     */
    private var schema: FormSchema? = null
    /**
     * Holds answers keyed by property name: dates and datetimes as server-format strings, numbers
     * as numbers, selects as strings. A key is absent when its field is empty, except that
     * updateString keeps empty strings.
     */
    private var value: JsonObject = JsonObject()
    private var changeListener: ((JsonObject) -> Unit)? = null
    /**
     * Returns an Error to block saving, or null to accept the current value.
     */
    private var resultListener: ((JsonObject) -> FormView.Error?)? = null
    /**
     * Keyed by property name, true when that field fails; fields never validated are absent and so
     * count as valid.
     */
    private var fieldInvalidMap = HashMap<String, Boolean>()
    // one entry per checked schema limit, true when the limit is broken
    private var limitFailures = ArrayList<Boolean>()

    /**
     * Each reader returns null only when the key is absent; otherwise the stored element is parsed
     * according to the field's kind.
     */
    private fun readDate(name: String): LocalDate? {
        return if (value.has(name)) {
            value.get(name).asString.parseServerDate()
        } else null
    }

    private fun readDatetime(name: String): LocalDateTime? {
        return if (value.has(name)) {
            value.get(name).asString.parseServerDateTimeToLocal(tardis)
        } else null
    }

    private fun readNumber(name: String): Double? {
        return if (value.has(name)) {
            value.get(name).asDouble
        } else null
    }

    private fun readString(name: String): String? {
        return if (value.has(name)) {
            value.get(name).asString
        } else null
    }

    /**
     * Runs after every update. Limits are re-checked first because validateLimits clears the
     * view's errors and refills limitFailures before isFormValid reads it. The result listener
     * runs last, so its error stays visible and turns the save button off even when every check
     * passes.
     */
    private fun refresh() {
        validateLimits()
        changeListener?.invoke(value)
        view?.setSaveButtonEnabled(isFormValid())
        resultListener?.let {
            val error = it.invoke(value)
            if (error != null) {
                view?.showError(error.message)
                view?.setSaveButtonEnabled(false)
            }
        }
    }

    /**
     * Example: fieldInvalidMap {a=false, b=true} makes the form invalid even when every limit
     * holds.
     */
    private fun isFormValid() = fieldInvalidMap.values.none { it } && !limitFailures.any { it }

    /**
     * Called only from bind. Pushes each supported field's stored value to the view and records
     * whether it is valid. String fields whose choiceType is not Datetime, Date or Select, and
     * property kinds other than string or number, are neither shown nor checked. Cross-field
     * limits are not evaluated here.
     */
    private fun validateFields(schema: FormSchema) {
        schema.properties.forEach {
            if(it.value is FieldSchemaString) {
                val fieldSchemaString = it.value as FieldSchemaString
                when(fieldSchemaString.choiceType) {
                    "Datetime" -> {
                        val datetime = readDatetime(it.key)
                        validateDatetime(it.key, datetime)
                        view?.setDatetimeValue(it.key, datetime)
                    }

                    "Date" -> {
                        val date = readDate(it.key)
                        validateDate(it.key, date)
                        view?.setDateValue(it.key, date)
                    }

                    "Select" -> {
                        val string = readString(it.key)
                        validateString(it.key, string)
                        // A missing select is shown as an empty string.
                        view?.setStringValue(it.key, string.orEmpty())
                    }

                    else -> {}
                }
            }
            else if(it.value is FieldSchemaNumber) {
                val number = readNumber(it.key)
                validateNumber(it.key, number)
                view?.setNumberValue(it.key, number)
            }
        }
        view?.setSaveButtonEnabled(isFormValid())
    }

    /**
     * Rebuilds limitFailures from scratch. A limit adds one entry only when both named fields have
     * values and share a comparable kind: both numbers, both Date or both Datetime. A limit with a
     * missing side or mixed kinds adds nothing and so never blocks saving.
     */
    private fun validateLimits() {
        limitFailures.clear()
        view?.clearErrors()

        schema?.limits?.forEach {
            if(value.has(it.lhs) && value.has(it.rhs)) {
                val varUCL = schema?.properties?.getOrDefaultNullable(it.lhs,null)
                val varLCL = schema?.properties?.getOrDefaultNullable(it.rhs,null)
                if(varUCL is FieldSchemaNumber && varLCL is FieldSchemaNumber) {
                    val lhs = value.get(it.lhs).asDouble
                    val rhs = value.get(it.rhs).asDouble
                    // An unknown op counts as broken. Example: op "<" with lhs 5.0 and rhs 3.0
                    // gives isValid false, so the limit's error is shown and true is appended.
                    val isValid = when (it.op) {
                        "<" -> lhs < rhs
                        ">" -> lhs > rhs
                        "<=" -> lhs <= rhs
                        ">=" -> lhs >= rhs
                        else -> false
                    }
                    if(!isValid) {
                        view?.showError(it.error)
                    }
                    limitFailures.add(!isValid)
                } else if(varUCL is FieldSchemaString &&
                    varUCL.choiceType == "Date" &&
                    varLCL is FieldSchemaString &&
                    varLCL.choiceType == "Date"
                ) {
                    val lhs = value.get(it.lhs).asString.parseServerDate()
                    val rhs = value.get(it.rhs).asString.parseServerDate()
                    // Inclusive ops combine isBefore or isAfter with isEqual, and the Datetime
                    // branch below does the same.
                    val isValid = when (it.op) {
                        "<" -> lhs.isBefore(rhs)
                        ">" -> lhs.isAfter(rhs)
                        "<=" -> lhs.isBefore(rhs) || lhs.isEqual(rhs)
                        ">=" -> lhs.isAfter(rhs) || lhs.isEqual(rhs)
                        else -> false
                    }
                    if(!isValid) {
                        view?.showError(it.error)
                    }
                    limitFailures.add(!isValid)
                } else if(varUCL is FieldSchemaString &&
                    varUCL.choiceType == "Datetime" &&
                    varLCL is FieldSchemaString &&
                    varLCL.choiceType == "Datetime"
                ) {
                    val lhs = value.get(it.lhs).asString.parseServerDateTimeToLocal(tardis)
                    val rhs = value.get(it.rhs).asString.parseServerDateTimeToLocal(tardis)
                    val isValid = when (it.op) {
                        "<" -> lhs.isBefore(rhs)
                        ">" -> lhs.isAfter(rhs)
                        "<=" -> lhs.isBefore(rhs) || lhs.isEqual(rhs)
                        ">=" -> lhs.isAfter(rhs) || lhs.isEqual(rhs)
                        else -> false
                    }
                    if(!isValid) {
                        view?.showError(it.error)
                    }
                    limitFailures.add(!isValid)
                }
            }
        }
    }

    /**
     * A missing number is invalid only when the schema lists it as required, and its field error
     * is cleared either way. Otherwise the four bounds are checked in order, and each failing
     * bound overwrites error, so only the last failure's message shows. Example: minimum 0 and
     * maximum 10 with value 12 gives the above-max message; exclusiveMaximum 10 with value 10 also
     * fails, since equality breaks an exclusive bound.
     */
    private fun validateNumber(name: String, value: Double?) {
        fieldInvalidMap[name] = false
        if(value == null) {
            fieldInvalidMap[name] = schema?.required?.contains(name) == true
            view?.showFieldError(name,"")
            return
        }

        // Stays empty when every bound holds, so the field error is set to the same empty string
        // as in the missing case.
        var error = ""
        val componentSchema = schema?.properties?.getOrDefaultNullable(name, null)
        if(componentSchema is FieldSchemaNumber) {
            componentSchema.exclusiveMaximum?.let {
                if(value >= it) {
                    fieldInvalidMap[name] = true
                    error = localize(R.string.inputValidationAboveExclusiveMaxError, mapOf("max" to it.formatDecimal()))
                }
            }
            componentSchema.exclusiveMinimum?.let {
                if(value <= it) {
                    fieldInvalidMap[name] = true
                    error = localize(R.string.inputValidationBelowExclusiveMinError, mapOf("min" to it.formatDecimal()))
                }
            }
            componentSchema.maximum?.let {
                if(value > it) {
                    fieldInvalidMap[name] = true
                    error = localize(R.string.inputValidationAboveMaxError, mapOf("max" to it.formatDecimal()))
                }
            }
            componentSchema.minimum?.let {
                if(value < it) {
                    fieldInvalidMap[name] = true
                    error = localize(R.string.inputValidationBelowMinError, mapOf("min" to it.formatDecimal()))
                }
            }
        }
        view?.showFieldError(name,error)
    }

    /**
     * An empty string counts as missing, so a required select left blank is invalid. No field
     * error message is set for strings, dates or datetimes; only the save button reflects them.
     */
    private fun validateString(name: String, value: String?) {
        fieldInvalidMap[name] = false
        if(value.isNullOrEmpty()) {
            fieldInvalidMap[name] = schema?.required?.contains(name) == true
        }
    }

    private fun validateDate(name: String, value: LocalDate?) {
        fieldInvalidMap[name] = false
        if(value == null) {
            fieldInvalidMap[name] = schema?.required?.contains(name) == true
        }
    }

    private fun validateDatetime(name: String, value: LocalDateTime?) {
        fieldInvalidMap[name] = false
        if(value == null) {
            fieldInvalidMap[name] = schema?.required?.contains(name) == true
        }
    }

    /**
     * The picked value is read as local time in the clock's zone and stored as UTC. Example: in a
     * zone at UTC+2, 10:00 local is stored as 08:00.
     */
    override fun updateDatetime(name: String, value: LocalDateTime?) {
        if(value == null) {
            this.value.remove(name)
        } else {
            this.value.addProperty(name, value.atZone(tardis.zone).withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime().formatDateTime(
                DateFormat.ServerDatetime))
        }
        validateDatetime(name, value)
        refresh()
    }

    /**
     * The string is stored even when empty, so the key stays present, yet validateString still
     * treats it as missing.
     */
    override fun updateString(name: String, value: String) {
        this.value.addProperty(name, value)
        validateString(name, value)
        refresh()
    }

    override fun updateNumber(name: String, value: Double?) {
        if(value == null) {
            this.value.remove(name)
        } else {
            this.value.addProperty(name, value)
        }
        validateNumber(name, value)
        refresh()
    }

    /**
     * Clearing a date removes its key, and any limit that names this field is then skipped.
     */
    override fun updateDate(name: String, value: LocalDate?) {
        if(value == null) {
            this.value.remove(name)
        } else {
            this.value.addProperty(name, value.formatDate(DateFormat.ServerDate))
        }
        validateDate(name, value)
        refresh()
    }
    /**
     * Schema, value, fieldInvalidMap and limitFailures are reset. The listeners stay as they
     * were.
     */
    override fun detach() {
        super.detach()
        schema = null
        value = JsonObject()
        fieldInvalidMap.clear()
        limitFailures.clear()
    }

    override fun setChangeListener(listener: (JsonObject) -> Unit) {
        this.changeListener = listener
    }

    override fun setResultListener(listener: (JsonObject) -> FormView.Error?) {
        this.resultListener = listener
    }

    /**
     * Attaches the view before validating so that validateFields can push values to it. The
     * JsonObject is kept by reference, so every later edit changes the caller's object.
     */
    override fun bind(view: FormView, schema: FormSchema, value: JsonObject) {
        super.attach(view)
        this.schema = schema
        this.value = value
        validateFields(schema)
    }
}
