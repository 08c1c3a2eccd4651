/*
 * The presenter uses this contract to push the email checkbox state to the view.
 */
package notifications

import com.melmenex.myhealth.ui.base.InternalNameProvider

interface NotificationPreferencesView : InternalNameProvider {
    fun setEmailNotificationChecked(isChecked: Boolean)
}
