/*
 * Lists the About Me screen actions a presenter handles, including deletion steps and interview id
 * updates.
 */
package aboutme

import com.melmenex.myhealth.ui.base.Presenter

interface AboutMeActions : Presenter<AboutMeView> {

    fun onChangePassword()
    fun onDeleteAccountConfirmed()
    fun onEdit()
    fun onContactSupport()
    fun onDelete()
    fun onShare()

    fun onInterviewIdChanged(interviewId: String)
}
