package app.form

import com.melmenex.myhealth.ui.base.InternalNameProvider
import zf.d_2
import zf.e_2

interface FormView2: InternalNameProvider {
    fun setStringValue(name: String, value: String)
    fun setNumberValue(name: String, value: Double?)
    fun setDateValue(name: String, value: d_2?)
    fun setDatetimeValue(name: String, value: e_2?)
    fun showError(error: String?)
    /**
     * Number validation passes an empty error when the field is null or within bounds.
     */
    fun showFieldError(name: String, error: String)
    fun clearErrors()
    fun setSaveButtonEnabled(enabled: Boolean)
}
