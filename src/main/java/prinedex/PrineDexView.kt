/*
 * Callbacks the presenter uses to drive the goal screen: loading, goal text, length feedback, save
 * enablement and closing.
 */
package prinedex

import com.melmenex.myhealth.ui.base.InternalNameProvider
import com.melmenex.myhealth.ui.base.LoadingIndicator

interface PrineDexView : InternalNameProvider, LoadingIndicator {
    fun showGoalError(message: String?)
    fun disableSave()
    fun enableSave()
    fun showError(message: String)
    fun showCountMessage(message: String?)
    fun setGoal(goal: String)
    fun close()
}
