package app.todos

import app.ui.list.ItemBinder
import app.todo.TodoItem
import com.melmenex.myhealth.ui.base.Presenter

interface TodosPresenter : Presenter<TodosView> {
    fun onItemChecked(completed: Boolean, position: Int)
    fun onItemUnchecked(position: Int)
    fun onAddClicked()
    fun getItemViewType(position: Int): Int
    fun onItemClicked(position: Int)
    fun getCount(completed: Boolean): Int
    fun onSortSelected(which: Int)
    /**
     * completed selects the completed or the current list; position indexes within that list.
     */
    fun bindItem(completed: Boolean, binder: ItemBinder<TodoItem>, position: Int)
    fun onSortRequested()
}
