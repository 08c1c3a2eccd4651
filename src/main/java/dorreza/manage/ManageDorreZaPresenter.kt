package dorreza.manage

import app.ui.dashboard.DashboardItem
import app.ui.list.ItemBinder
import app.ui.list.ItemClickPresenter
import com.melmenex.myhealth.ui.base.Presenter

/**
 * Backs the favorites list: rendering and clicking items, drag rules, favorite flags and data
 * source choice.
 */
interface ManageDorreZaPresenter : Presenter<ManageDorreZaView>, ItemClickPresenter<ItemBinder<DashboardItem>> {

	fun onRefreshRequested()
	fun onGotItClicked()
	/**
	 * Asked by the adapter before each drag move between two positions.
	 */
	fun canMoveItem(fromPosition: Int, toPosition: Int): Boolean
	fun updateFavorite(chartName: String, favorite: Boolean)
	fun onDataSourceSelected(dataSource: String)
	fun onChartRemoved(chartName: String)


}
