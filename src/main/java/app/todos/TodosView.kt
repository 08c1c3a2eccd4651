package app.todos

import com.melmenex.myhealth.ui.base.InternalNameProvider

interface TodosView : InternalNameProvider {
    fun showErrorMessage(message: String, action: (() -> Unit)? = null)
    fun showSortOptions(options: Array<String>, selected: Int)
    fun showEmpty()
    /**
     * completed true targets the completed section, false the current list.
     */
    fun updateItem(completed: Boolean, position: Int)
    fun refresh()
    fun openTodo(entryId: String)
    fun openCreate()
    fun showContent()
}
