/*
 * Joins the base presenter with click handling for rows of the all-actions list.
 */
package actions.all

import com.melmenex.myhealth.ui.base.Presenter
import app.ui.list.ItemBinder
import app.ui.list.ItemClickPresenter

interface ActionsAllContract :
    Presenter<ActionsAllView>,
    ItemClickPresenter<ItemBinder<ActionAllItem>>
