/*
 * Contract the completion dialog implements so its presenter can trigger navigation to action
 * creation.
 */
package app.actioncompletion

import com.melmenex.myhealth.ui.base.InternalNameProvider

interface ActionCompletionView: InternalNameProvider {
    fun navigateToCreateAction()
}
