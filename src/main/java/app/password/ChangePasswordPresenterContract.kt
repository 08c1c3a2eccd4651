/*
 * Lists the actions that the change-password screen forwards to its presenter: the two text
 * changes, the validation result, the toggle and submit.
 */
package app.password

import com.melmenex.myhealth.ui.base.Presenter
import passwordinput.PasswordValidationResult

interface ChangePasswordPresenterContract : Presenter<ChangePasswordView> {

    fun onPasswordValidated(result: PasswordValidationResult)

    fun changePasswordClicked()

    fun onNewPasswordChanged(value: String)

    fun onOldPasswordChanged(value: String)

    fun toggleKeepSignedIn()

}
