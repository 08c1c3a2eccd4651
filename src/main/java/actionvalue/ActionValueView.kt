/*
 * Callbacks the presenter uses to close the dialog, deliver the value, set error text and toggle
 * saving.
 */
package actionvalue

import com.melmenex.myhealth.ui.base.InternalNameProvider

interface ActionValueView : InternalNameProvider {
    fun close()
    fun showValue(value: Double?)
    fun setError(errorMessage: String?)
    fun setSaveEnabled(enabled: Boolean)
}
