/*
 * Joins the presenter lifecycle for a SwitchAccountView with click handling for bound account
 * rows.
 */
package accounts.switcher

import app.ui.list.ItemBinder
import app.ui.list.ItemClickPresenter
import com.melmenex.myhealth.ui.base.Presenter

interface SwitchAccountContract : Presenter<SwitchAccountView>,
    ItemClickPresenter<ItemBinder<SharedAccountItem>>
