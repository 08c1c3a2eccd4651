/*
 * Callbacks the presenter uses to scroll the add list, redraw it and open an interview dialog.
 */
package app.add

import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider

interface AddView : InternalNameProvider, ErrorHandler {

    fun scrollToPosition(position: Int)
    fun notifyDataChanged()
    fun showInterviewDialog(id: String, questionId: String, isMedication: Boolean)
}
