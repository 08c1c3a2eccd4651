/*
 * Lists the callbacks a presenter uses to drive the account switcher screen: drawing the current
 * account, swapping between list and empty state, refreshing rows and reporting whether an account
 * was selected.
 */
package accounts.switcher

import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider
import com.melmenex.myhealth.ui.base.LoadingIndicator

interface SwitchAccountView : InternalNameProvider, ErrorHandler, LoadingIndicator {
    fun showAccount(
        name: String,
        avatar: String?,
        avatarRes: Int?,
        backgroundRes: Int,
        borderRes: Int
    )

    fun refreshList()
    fun showList()
    fun hideList()
    fun showEmptyState()
    fun hideEmptyState()
    fun onAccountSelected(selected: Boolean)
}
