/*
 * Display callbacks the contacts presenter uses to drive the screen: list refresh, dialing, logo,
 * subtitle and retryable errors.
 */
package app.contacts

import com.melmenex.myhealth.ui.base.InternalNameProvider

interface ContactsView : InternalNameProvider {
    fun showContacts()
    fun callNumber(number: String)
    fun showLogo(url: String)
    fun setMessage(message: String)
    fun showErrorMessage(message: String, onRetry: () -> Unit)
}
