/*
 * Contract for the conversations presenter. On top of inherited view attachment, list binding and
 * clicks, it takes the archived toggle, search text and notification events.
 */
package app.conversations

import app.ui.list.ItemBinder
import app.ui.list.ItemClickPresenter
import com.melmenex.myhealth.ui.base.Presenter

interface ConversationsPresenter : Presenter<ConversationsView>, ItemClickPresenter<ItemBinder<ConversationItem>> {
    fun setArchived(archived: Boolean)

    fun onNotificationReceived()

    fun setFilter(filter: String)
}
