/*
 * Declares the callbacks a chart screen exposes for loading, the start and end dates, empty and
 * error states, and opening a chart for one action.
 */
package actionchart

import org.threeten.bp.LocalDate

interface ChartContract {
	fun showLoading()
	fun dismissLoading()
	fun detach()
	fun showStartDate(date: LocalDate)
	fun showEndDate(date: LocalDate)
	fun showEmpty()
	fun showError(error: String?)
	fun openChart(view: ChartView, actionId: String, actionName: String, actionType: String)

}
