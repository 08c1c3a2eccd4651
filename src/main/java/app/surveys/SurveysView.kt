/*
 * Lets the presenter refresh survey lists, open interview dialogs, or report errors.
 */
package app.surveys

import com.melmenex.myhealth.ui.base.InternalNameProvider

interface SurveysView : InternalNameProvider {
    fun clearSections()
    fun showInterviewDialog(id: String, questionId: String, showCompleted: Boolean)
    fun showErrorMessage(message: String, callback: (() -> Unit)?)
}
