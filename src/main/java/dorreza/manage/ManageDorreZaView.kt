/*
 * Callbacks the chart management presenter uses to refresh the list by full reload, single move or
 * diff, and to show the info dialog, errors and the data source picker.
 */
package dorreza.manage

import androidx.recyclerview.widget.DiffUtil
import app.common.data.SelectOption
import com.melmenex.myhealth.ui.base.InternalNameProvider

interface ManageDorreZaView : InternalNameProvider {

	fun notifyDataChanged()
	fun notifyItemMoved(fromPosition: Int, toPosition: Int)
	fun dispatchDiff(callback: DiffUtil.Callback)
	fun showInfoDialog()
	fun showError(message: String)
	fun showDataSourceDialog(chartName: String, options: List<SelectOption<String>>, source: String)
}
