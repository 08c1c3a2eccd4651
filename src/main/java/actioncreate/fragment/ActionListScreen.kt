/*
 * View contract for an action list covering loading and empty states, header, label options,
 * items, refresh and name clearing.
 */
package actioncreate.fragment

import app.actions.detail.Category
import app.common.data.SelectOption

interface ActionListScreen {
    fun hideLoading()

    fun showLoading()

    fun showItems(actions: List<Category>)

    fun showHeader(header: String)
    fun showLabels(labels: List<SelectOption<String>>)

    fun refresh()

    fun clearName()
    fun hideEmptyState()
    fun showEmptyState()
}
