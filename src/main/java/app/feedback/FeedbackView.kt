/*
 * Callbacks the presenter uses to close the view or show a message.
 */
package app.feedback

import com.melmenex.myhealth.ui.base.InternalNameProvider

interface FeedbackView : InternalNameProvider {
    fun close()
    fun showMessage(message: String)
}
