/*
 * Declares the presenter behind the home feed. Besides the attach/detach, item clicks and
 * notification listening it inherits, it handles swipe-dismissal by position and reacts to
 * returns, header clicks and broadcast events.
 */
package home

import app.homefeed.ItemBinder
import app.homefeed.NotificationListener
import app.ui.list.ItemClickPresenter
import com.melmenex.myhealth.models.courier.NotificationData
import com.melmenex.myhealth.ui.base.Presenter

interface HomePresenter : Presenter<HomeView>, ItemClickPresenter<ItemBinder>, NotificationListener {
    fun refreshOnReturn()
    fun onAvatarBorderClick()
    fun onCallOrgClick()
    fun onItemDismissed(position: Int)
    fun canDismissItem(position: Int): Boolean
    fun onBluetoothRecord()
    fun onNotificationReceived(notification: NotificationData?)
}
