/*
 * Fetches password rules from the identity store and re-checks them against each typed password,
 * sending labelled pass or fail results to the view. Checking runs only after attachView with
 * active true and after the view reports onRulesShown. A separate flag switches the password
 * between shown and hidden.
 */
package passwordinput

import app.data.DataManager
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.identity.PasswordValidationRule
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

class PasswordInputPresenterImpl(
    private val dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) :
    BasePresenter<PasswordInputView2>(
        dataManager = dataManager,
        i18n = i18n,
        dispatcher = dispatcher
    ), PasswordInputPresenter {

    private var validationRules: List<PasswordValidationRule> = emptyList()
    private var currentPassword: String = ""
    private var passwordVisible = false
    private var ready = false
    private var active = false

    override fun attachView(view: PasswordInputView2, active: Boolean) {
        super.attach(view)
        this.active = active
        // Rules are fetched only for an active attachment; an inactive one keeps whatever rules
        // are already held.
        if (active) launch { fetchPasswordValidationRules() }
    }

    override fun onRulesShown() {
        ready = true
        if (active) publishRules()
    }

    override fun onVisibilityToggled() {
        passwordVisible = !passwordVisible
        if (passwordVisible) view?.showPassword()
        else view?.hidePassword()
    }

    override fun onPasswordChanged(password: String) {
        currentPassword = password
        // Typing before both flags are set only stores the password, which is then checked when
        // onRulesShown publishes.
        if (active && ready) publishRules()
    }

    private fun publishRules() {
        // A rule holds when its pattern occurs in the password, as the service checks it. For
        // example, ".{8,}" fails "abc1234" (7 characters) and "[0-9]" passes "abc12345".
        val rules = validationRules.map {
            PasswordRule(
                label = it.message,
                isValid = matchesRegex(regex = it.regex)
            )
        }
        view?.setRules(rules)
    }

    // Rules arrive wrapped in slashes ("/pattern/"), which are stripped before matching
    private fun matchesRegex(regex: String) =
        Regex(regex.removePrefix("/").removeSuffix("/")).containsMatchIn(currentPassword)

    private suspend fun fetchPasswordValidationRules() {
        // On failure the error is recorded and validationRules stays as it was, empty if nothing
        // loaded before, so publishRules sends an empty list.
        runCatching { dataManager.sessionStore.identity.getPasswordValidationRules().await() }
            .onSuccess { rules ->
                validationRules = rules
                // The first list marks every rule as passing, before any password is checked.
                view?.setRules(rules.map { PasswordRule(label = it.message, isValid = true) })
            }
            .onFailure { recordEvent(ApiError(it)) }
    }

}
