/*
 * Declares what the form presenter drives on screen: per-field values by kind, form-wide and
 * per-field error messages, clearing of errors, and the save button. Error wraps the message that
 * a result listener returns to block saving.
 */
package app.form

import com.melmenex.myhealth.ui.base.InternalNameProvider
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime

interface FormView: InternalNameProvider {
    fun setStringValue(name: String, value: String)
    fun setNumberValue(name: String, value: Double?)
    fun setDateValue(name: String, value: LocalDate?)
    fun setDatetimeValue(name: String, value: LocalDateTime?)
    fun showError(error: String)
    fun showFieldError(name: String, error: String)
    fun clearErrors()
    fun setSaveButtonEnabled(enabled: Boolean)

    data class Error(
            val message: String
    )
}
