/*
 * Presenter for the notifications screen: renders Binder rows, takes log output, handles row
 * selection and mark-all.
 */
package app.notifications

import app.logging.Binder
import app.logging.LogSink
import app.ui.list.ItemPresenter
import com.melmenex.myhealth.ui.base.Presenter

interface NotificationsPresenter : Presenter<NotificationsView>, ItemPresenter<Binder>, LogSink {
    fun onNotificationClicked(adapterPosition: Int)
    fun acknowledgeAll(onDone: () -> Unit)
}
