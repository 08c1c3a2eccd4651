/*
 * Presenter operations the contacts fragment relies on: attaching, list count, item rendering and
 * clicks, plus analytics reporting.
 */
package app.contacts

import app.ui.list.ItemBinder
import app.ui.list.ItemClickPresenter
import com.melmenex.myhealth.ui.base.Presenter

interface ContactsPresenterContract
    : Presenter<ContactsView>, ItemClickPresenter<ItemBinder<ContactItem>> {
    fun recordPageUpdate(code: String, data: String)
}
