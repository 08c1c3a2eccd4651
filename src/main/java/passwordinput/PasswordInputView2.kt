/*
 * Screen side of the password field: toggles password visibility and shows rule results.
 */
package passwordinput

import com.melmenex.myhealth.ui.base.InternalNameProvider

interface PasswordInputView2 : InternalNameProvider {

    fun showPassword()

    fun hidePassword()

    fun setRules(validationRules: List<PasswordRule>)

}
