/*
 * Declares what a chart screen must render: a title, a date range, whether the empty state shows,
 * pull-to-refresh progress, export availability and its exported file, a picker of chart series,
 * and the chart itself. Naming, error and loading handling come from the inherited base
 * interfaces.
 */
package actionchart

import app.common.data.SelectOption
import com.melmenex.myhealth.models.showboat.ChartDetails
import com.melmenex.myhealth.models.showboat.ChartReadingsMeta
import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider
import com.melmenex.myhealth.ui.base.LoadingIndicator
import java.io.File
import org.threeten.bp.LocalDate

interface ChartView : InternalNameProvider, ErrorHandler, LoadingIndicator {
	fun setEmptyVisible(visible: Boolean)
	fun setRefreshing(refreshing: Boolean)
	fun showTitle(title:String)
	fun showFromDate(from: LocalDate)
	fun showToDate(to: LocalDate)
	fun setExportEnabled(enabled: Boolean)
	fun showExportedFile(file: File)
	/**
	 * The options and the selected key are both Strings, so the selection is passed as a plain key
	 * rather than as an option object.
	 */
	fun showChartSeries(chartSeries: List<SelectOption<String>>, selected: String)
	fun showChart(scope:String,chartType: String,chartDetails: ChartDetails,chartReadingsMeta: ChartReadingsMeta)
}
