/*
 * Presenter contract for a password field: attaching with an active flag, rule display, typing and
 * visibility toggles.
 */
package passwordinput

import com.melmenex.myhealth.ui.base.Presenter

interface PasswordInputPresenter : Presenter<PasswordInputView2> {

    fun attachView(view: PasswordInputView2, active: Boolean)

    fun onRulesShown()

    fun onPasswordChanged(password: String)

    fun onVisibilityToggled()

}
