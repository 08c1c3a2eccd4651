package actionchart

import zf.d_2

/**
 * Screen callbacks for loading, date range, empty and error states.
 */
interface ChartContract {
	fun showLoading()
	fun dismissLoading()
	fun detach()
	fun showStartDate(date: d_2)
	fun showEndDate(date: d_2)
	fun showEmpty()
	fun showError(error: String?)
	fun openChart(view: ChartView, scope: String, realm: String, chartType: String)

}
