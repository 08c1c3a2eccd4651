/*
 * Declares what the add screen's presenter handles beyond view attachment and item clicks:
 * loading, refreshing, search, form edits with cancel and retry, and interview dismissal.
 */
package app.add

import app.form.FormView
import app.ui.list.ItemBinder
import app.ui.list.ItemClickPresenter
import com.melmenex.myhealth.ui.base.Presenter
import com.google.gson.JsonObject

interface AddPresenter : Presenter<AddView>, ItemClickPresenter<ItemBinder<AddItem>> {

    fun refresh()
    fun onLoadRequested()
    fun onInterviewDismissed()
    fun createItemBinding(addItem: AddItem, formValue: JsonObject): FormView.Error?
    fun onSearchTextChanged(search: String)
    fun onCancel()
    fun onFormChanged(formValue: JsonObject)
    fun onRetry()
}
