/*
 * Presenter for the chart management list: it keeps the rows as DashboardItems, loads chart info
 * and preferences, and sends pin, unpin, reorder and data source changes to the showboat API.
 * Loading runs attach, fetchChartInfo, fetchPreferences, applyPreferences and then updateItems.
 * Every successful change also returns preferences that go through applyPreferences, so all
 * refreshes rebuild the rows the same way. The first rebuild replaces the skeleton rows with a
 * full notify, and later ones dispatch a DiffUtil diff. Drags reorder the list in place through
 * canMoveItem, and onDragFinished saves the result.
 */
package dorreza.manage

import androidx.recyclerview.widget.DiffUtil
import app.charts.ChartInfoManager
import app.common.data.SelectOption
import app.data.DataManager
import logging.Logger
import app.prefs.PrefKey
import app.ui.dashboard.DashboardItem
import app.ui.list.ItemBinder
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.showboat.Chart
import com.melmenex.myhealth.models.showboat.ChartOrdersRequest
import com.melmenex.myhealth.models.showboat.ChartSourceOption
import com.melmenex.myhealth.models.showboat.IndividualPreferences
import com.melmenex.myhealth.models.showboat.PinChartRequest
import com.melmenex.myhealth.models.showboat.Preferences
import com.melmenex.myhealth.models.showboat.PreferredSourceRequest
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import app.ui.list.ItemClickPresenter
import com.melmenex.myhealth.ui.base.Presenter

/**
 * Callbacks the fragment and its rows use; besides list binding from ItemClickPresenter, it adds
 * drag, dialog, favorite and data source actions.
 */
interface ManageDorreZaPresenter : Presenter<ManageDorreZaView>, ItemClickPresenter<ItemBinder<DashboardItem>> {

	fun onDragFinished()
	fun onGotItClicked()
	fun canMoveItem(fromPosition: Int, toPosition: Int): Boolean
	fun updateFavorite(chartType: String, favorite: Boolean)
	fun onDataSourceSelected(dataSource: String)
	fun onDataSourceClicked(chartType: String)


}

class ManageDorreZaPresenterImpl(
    dataManager: DataManager,
    i18n: Localizer,
    private val chartInfoManager: ChartInfoManager,
    dispatcher: CoroutineDispatcher
) : BasePresenter<ManageDorreZaView>(dataManager, i18n, dispatcher), ManageDorreZaPresenter {

  private val api = dataManager.sessionStore.showboatApi
  private val individualId = prefs.individualId
  private val userId = prefs.getString(PrefKey.USER_ID, "")

  /**
   * Placeholder rows shown until the first load; while firstLoad is true their view types come out
   * as 0 and 1.
   */
  private var items = arrayListOf<DashboardItem>(
      DashboardItem.Title("Skeleton"),
      DashboardItem.Tile("1", "Skeleton 1", "", true),
      DashboardItem.Tile("2", "Skeleton 2", "", true),
      DashboardItem.Tile("3", "Skeleton 3", "", true),
      DashboardItem.Title("Skeleton", "Do something"),
      DashboardItem.Tile("4", "Skeleton 4", "", false)
  )

  /**
   * Stays true until updateItems first runs; it selects both the view types and the refresh
   * method.
   */
  private var firstLoad = true

  private var preferences: IndividualPreferences? = null

  private var charts: Map<String, Chart> = hashMapOf()
  /**
   * Maps chart type to preferred source value and is refilled on each applyPreferences.
   */
  private var sourceByChartType: HashMap<String, String> = hashMapOf()

  /**
   * Remembered from onDataSourceClicked so setPreferredSource knows which chart the chosen source
   * belongs to.
   */
  private var selectedChartType = ""

  override fun attach(view: ManageDorreZaView) {
    super.attach(view)

    // Runs on every attach, so each resume reloads charts and preferences.
    launch {
      fetchChartInfo()
    }

    if (!prefs.isFlagSet(PrefKey.MANAGE_DASHBOARD_DIALOG_PRESENTED)) {
      view.showInfoDialog()
    }
  }

  override val count: Int get() = items.size

  // Titles and tiles use separate view types before and after the first load
  override fun getItemViewType(position: Int) = when (items.getOrNull(position)) {
    is DashboardItem.Title -> if (firstLoad) 0 else 2
    else -> if (firstLoad) 1 else 3
  }

  /**
   * Positions outside the list bind nothing.
   */
  override fun renderItem(view: ItemBinder<DashboardItem>, position: Int, callback: () -> Int) {
    items.getOrNull(position)?.let { view.setItem(it) }
  }

  override fun onItemClick(position: Int) { /* do nothing */
  }

  /**
   * Splits tiles by the titles around them. Each Title flips the group, so tiles after the
   * first title count as pinned and tiles after the second count as others. This relies on the
   * list holding exactly two titles, in that order.
   */
  override fun onDragFinished() {
    val pinnedTypes = arrayListOf<String>()
    val otherTypes = arrayListOf<String>()

    var isInPinned = false
    for (item in items) {
      when (item) {
        is DashboardItem.Title -> isInPinned = !isInPinned
        is DashboardItem.Tile -> when (isInPinned) {
          true -> pinnedTypes += item.type
          else -> otherTypes += item.type
        }
      }
    }

    launch {
      saveOrders(pinnedTypes, otherTypes)
    }
  }

  override fun onGotItClicked() {
    prefs.setFlag(PrefKey.MANAGE_DASHBOARD_DIALOG_PRESENTED, true)
  }

  override fun canMoveItem(fromPosition: Int, toPosition: Int): Boolean {
    // Example: with 6 rows, moves from 0 or to 6 are refused, while 2 to 4 removes row 2 and
    // reinserts it at 4.
    if (!isMovableIndex(fromPosition) || !isMovableIndex(toPosition)) {
      return false
    }
    // The list is reordered at once while dragging, so onDragFinished reads the order the user sees.
    val item = items.removeAt(fromPosition)
    items.add(toPosition, item)
    view?.notifyItemMoved(fromPosition, toPosition)
    return true
  }

  override fun updateFavorite(chartType: String, favorite: Boolean) {
    when (favorite) {
      true -> launch { pinChart(chartType) }
      false -> launch { unpinChart(chartType) }
    }
  }

  override fun onDataSourceClicked(chartType: String) {
    selectedChartType = chartType
    // Returns without a dialog when the chart is unknown or has no source options, but
    // selectedChartType has already been updated.
    val options = charts[chartType]?.sourceOptions?.map {
      SelectOption(it.label, value = it.value)
    } ?: return

    val title = charts[chartType]?.title ?: ""
    view?.showDataSourceDialog(title, options, sourceByChartType[chartType] ?: "")
  }

  override fun onDataSourceSelected(source: String) {
    launch {
      setPreferredSource(source)
    }
  }

  private suspend fun pinChart(chartType: String) {
    runCatching {
      Logger.e("Pinning $chartType")
      val request = PinChartRequest(individualId, chartType)
      api.pinChart(userId, request).await()
    }.onSuccess {
      applyPreferences(it.data.attributes)
    }.onFailure {
      view?.showError(localize(R.string.somethingWentWrongUpdatingDorreZa))
      recordEvent(ApiError(it))
    }
  }

  private suspend fun unpinChart(chartType: String) {
    runCatching {
      Logger.e("Unpinning $chartType")
      val request = PinChartRequest(individualId, chartType)
      api.unpinChart(userId, request).await()
    }.onSuccess {
      applyPreferences(it.data.attributes)
    }.onFailure {
      view?.showError(localize(R.string.somethingWentWrongUpdatingDorreZa))
      recordEvent(ApiError(it))
    }
  }

  private suspend fun saveOrders(pinnedTypes: List<String>, otherTypes: List<String>) {
    runCatching {
      val request = ChartOrdersRequest(individualId, otherTypes, pinnedTypes)
      api.setChartOrders(userId, request).await()
    }.onSuccess {
      applyPreferences(it.data.attributes)
    }.onFailure {
      view?.showError(localize(R.string.somethingWentWrongUpdatingDorreZa))
      recordEvent(ApiError(it))
    }
  }

  private suspend fun setPreferredSource(source: String) {
    runCatching {
      val request = PreferredSourceRequest(individualId, selectedChartType, source)
      api.setPreferredSource(userId, request).await()
    }.onSuccess {
      // Clears chartInfoManager and refetches chart info, which in turn refetches preferences; the
      // preferences in this response are also applied at once.
      chartInfoManager.clear()

      launch {
        fetchChartInfo()
      }

      applyPreferences(it.data.attributes)
    }.onFailure {
      view?.showError(localize(R.string.somethingWentWrongUpdatingDorreZa))
      recordEvent(ApiError(it))
    }
  }

  private fun updateItems() {
    val builtItems = buildItems()
    // The first build replaces the skeleton rows wholesale with notifyDataChanged because their
    // view types differ from loaded rows; after that only the differences are dispatched.
    if (firstLoad) {
      items = builtItems
      firstLoad = false
      view?.notifyDataChanged()
    } else {
      // The diff has to be built from the old list before items is replaced.
      val diff = ItemsDiffCallback(items, builtItems)
      items = builtItems
      view?.dispatchDiff(diff)
    }
  }

  private fun buildItems(): ArrayList<DashboardItem> {
    val result = arrayListOf<DashboardItem>()
    // With no preferences yet, the result is empty.
    preferences?.let { pref ->
      result += DashboardItem.Title(localize(R.string.favorites))
      pref.pinnedCharts.forEach { type ->
        val chartDescription = charts[type] ?: return@forEach
        val source = sourceByChartType[type] ?: ""
        val options = chartDescription.sourceOptions ?: return@forEach
        result += DashboardItem.Tile(type,
            chartDescription.title ?: "",
            findSourceLabel(source, options), true)
      }

      // This second title is what onDragFinished uses to end the pinned group.
      result += DashboardItem.Title(localize(R.string.others), localize(R.string.makeFavorite))
      pref.otherCharts.forEach { type ->
        val chartDescription = charts[type] ?: return@forEach
        val options = chartDescription.sourceOptions ?: return@forEach
        val source = sourceByChartType[type] ?: ""
        result += DashboardItem.Tile(type,
            chartDescription.title ?: "", findSourceLabel(source, options), false)
      }
    }

    return result
  }

  private suspend fun fetchChartInfo() {
    runCatching {
      chartInfoManager.getInfoMapAsync(individualId).await()
    }.onSuccess {
      charts = it
      // Preferences are fetched only after chart info succeeds, since buildItems needs charts to
      // resolve titles and options.
      fetchPreferences()
    }.onFailure {
      view?.showError(localize(R.string.somethingWentWrongLoadingChartInfo))
      recordEvent(ApiError(it))
    }
  }

  private suspend fun fetchPreferences() {
    runCatching {
      api.getPreferences(userId).await()
    }.onSuccess {
      applyPreferences(it.data.attributes)
    }.onFailure {
      view?.showError(localize(R.string.somethingWentWrongLoadingPreferences))
      recordEvent(ApiError(it))
    }
  }

  private fun findSourceLabel(source: String,
                              options: List<ChartSourceOption>): String {
    return when {
      // A label is shown only when there are more than two options; for example, 3 options with a
      // matching value give its label, and 2 options always give empty.
      options.size > 2 -> {
        options.firstOrNull { it.value == source }?.label ?: ""
      }
      else -> ""
    }
  }

  private fun applyPreferences(prefs: Preferences) {
    // Only the entry for this individual is used.
    preferences = prefs.individualPreferences.find { it.id == individualId }

    // With no entry, a default is built from every chart type sorted by title, so the list still
    // shows all charts.
    if (preferences == null) {
      preferences = IndividualPreferences(individualId,
          emptyList(), charts.entries.sortedWith(SourceTitleComparator()).map {
        it.key
      }, emptyList(), emptyList(), emptyList())
    }

    sourceByChartType.clear()
    preferences?.preferredSources?.forEach { source ->
      sourceByChartType[source.chartType] = source.source
    }
    updateItems()
  }

  /**
   * Uses compareValues, which orders a null title before any other.
   */
  private class SourceTitleComparator : Comparator<Map.Entry<String, Chart>> {
    override fun compare(p0: Map.Entry<String, Chart>, p1: Map.Entry<String, Chart>): Int {
      return compareValues(p0.value.title, p1.value.title)
    }
  }

  private class ItemsDiffCallback(private val oldItems: List<DashboardItem>,
                                  private val newItems: List<DashboardItem>
  ) : DiffUtil.Callback() {

    /**
     * Compares whole items, so a change of label or pinned state rebinds a row that keeps its
     * identity.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldItems[oldItemPosition] == newItems[newItemPosition]

    override fun getNewListSize() = newItems.size

    override fun getOldListSize() = oldItems.size

    /**
     * Items match when both are the same class and share a title (for titles) or a chart type (for
     * tiles); out of range positions never match.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems.getOrNull(oldItemPosition)?.let { oldItem ->
          newItems.getOrNull(newItemPosition)?.let { newItem ->
            when {
              oldItem.javaClass.isInstance(newItem) -> when (oldItem) {
                is DashboardItem.Title -> oldItem.title == (newItem as DashboardItem.Title).title
                is DashboardItem.Tile -> oldItem.type == (newItem as DashboardItem.Tile).type
              }
              else -> false
            }
          }
        } ?: false

  }

  private fun isMovableIndex(index: Int): Boolean {
    // Index 0 is the favorites title. Refusing it keeps any tile from landing above the first
    // title, where onDragFinished would no longer count it as pinned.
    if (index < 1) return false
    if (index >= items.size) return false
    return true
  }
}
