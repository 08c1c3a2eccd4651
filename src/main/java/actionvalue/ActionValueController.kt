/*
 * Declares the actions the value-entry dialog reports to its presenter: save, an edited value and
 * close.
 */
package actionvalue

import com.melmenex.myhealth.ui.base.Presenter

interface ActionValueController : Presenter<ActionValueView> {
    fun onSave()
    fun onValueChanged(value: Double?)
    fun onClose()
}
