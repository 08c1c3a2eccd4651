/*
 * Error view operations: close itself and set the support contact label.
 */
package app.error

import com.melmenex.myhealth.ui.base.FeedbackDialogHost
import com.melmenex.myhealth.ui.base.InternalNameProvider

interface ErrorView : InternalNameProvider, FeedbackDialogHost {

    fun close(): Unit

    fun setContactLabel(label: String)

}
