/*
 * Lists the callbacks the presenter uses on the screen: toggling submit, showing errors, closing
 * and navigating to landing.
 */
package app.password

import com.melmenex.myhealth.ui.base.InternalNameProvider
import com.melmenex.myhealth.ui.base.LoadingIndicator

interface ChangePasswordView : InternalNameProvider, LoadingIndicator {

    fun enableSubmitButton()

    fun navigateToLanding()

    fun disableSubmitButton()

    fun showError(message: String)

    fun close()

}
