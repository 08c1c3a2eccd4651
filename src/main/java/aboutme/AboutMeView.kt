/*
 * Declares what the About Me presenter drives on screen: profile text setters, share and delete
 * progress toggles, prompts and navigation.
 */
package aboutme

import com.melmenex.myhealth.ui.base.FeedbackDialogHost
import com.melmenex.myhealth.ui.base.InternalNameProvider

interface AboutMeView : InternalNameProvider, FeedbackDialogHost {
    /**
     * Only the photo URL may be null; the presenter passes empty strings for other missing fields.
     */
    fun setPhotoUrl(url: String?)
    fun setName(name: String)
    fun setBirthDate(date: String)
    fun setGender(gender: String)
    fun setEmail(email: String)
    fun setMobilePhone(phone: String)

    fun showShareAction()
    fun hideShareAction()

    fun showError(errorText: String)
    fun showShareSheet()

    fun showInterviewCleared()
    fun showDeleteProgress()
    fun hideDeleteProgress()
    fun showDeleteConfirmation()
    fun showDeleteAccountError()
    fun navigateToEdit()
    fun navigateToChangePassword()
}
