/*
 * Lets the presenter drive the edit screen: errors, loading, the name field, closing, and whole or
 * per-position reminder list updates.
 */
package ui.actions.edit

import com.melmenex.myhealth.ui.base.InternalNameProvider
import com.melmenex.myhealth.ui.base.LoadingIndicator

interface ActionEditView : InternalNameProvider, LoadingIndicator {
    fun close()
    fun showError(message: String)
    fun setName(name: String)
    fun refreshReminders()
    fun notifyReminderChanged(index: Int)
    fun notifyReminderRemoved(index: Int)
    fun notifyReminderInserted(index: Int)
}
