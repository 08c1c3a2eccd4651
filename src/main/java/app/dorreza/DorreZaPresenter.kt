/*
 * Drives a view of health tiles and keeps it in step with server data. Attaching loads the chart
 * info map, and a successful load then fetches all tiles. Tiles are split into pinned and other
 * lists, with medication tiles removed. Tiles flagged as placeholders are then requested in
 * batches of three and swapped into place. Recording a feeling, toggling show-all, a Bluetooth
 * reading, an added record or a source change each end in a fresh tile fetch. Source selection is
 * a two-step flow: showSourceOptions stores the chart type that setPreferredSource later sends.
 */
package app.dorreza

import app.charts.ChartInfoManager
import app.common.data.SelectOption
import app.data.DataManager
import app.prefs.PrefKey
import app.time.Clock
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.dorreza.Tile
import com.melmenex.myhealth.models.showboat.AddChartReadingEntry
import com.melmenex.myhealth.models.showboat.Chart
import com.melmenex.myhealth.models.showboat.PreferredSourceRequest
import com.melmenex.myhealth.models.timeseries.FeelingType
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.DateTimeSource
import com.melmenex.myhealth.util.Localizer
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

class DorreZaPresenter(
    private val dataManager: DataManager,
    private val dateTimeProvider: DateTimeSource,
    private val chartInfoManager: ChartInfoManager,
    private val tardis: Clock,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<DorreZaView>(dataManager, i18n, dispatcher) {
    /**
     * Stays null until fetchChartInfoMap succeeds, so until then getChart returns null and
     * showSourceOptions shows nothing.
     */
    private var chartInfoMap: Map<String, Chart>? = null
    /**
     * Sent with the tile request and also decides whether other tiles are shown or hidden once the
     * response arrives.
     */
    private var showAll: Boolean = false
    private val healthService = dataManager.sessionStore.showboatApi
    /**
     * Written by showSourceOptions and read by setPreferredSource. It is reset to empty only after
     * a successful update, so a failed update keeps the old chart type.
     */
    private var selectedChartType: String = ""
    /**
     * Both lists are replaced on every full fetch and then edited in place by fetchTiles, so a
     * redraw always passes the current contents.
     */
    private var pinnedTiles: ArrayList<Tile> = ArrayList(0)
    private var otherTiles: ArrayList<Tile> = ArrayList(0)

    fun toggleShowAll() {
        // The flag changes before the fetch, so the request asks for the new mode.
        showAll = !showAll
        launch { fetchAllTiles() }
    }

    fun recordFeeling(feelingType: FeelingType) {
        val patientId = prefs.individualId
        // The same chart type string goes both into the entry and into the request path in
        // addReading.
        val readingEntry = AddChartReadingEntry(
            dateTimeProvider.timeZoneId,
            dateTimeProvider.currentServerTime,
            null,
            feelingType.serverValue(),
            "FeelingRating",
            null,
            null,
            null,
            null,
            null,
            null,
            patientId
        )

        launch { addReading(chartType = "FeelingRating", readingEntry = readingEntry) }
    }

    private suspend fun addReading(chartType: String, readingEntry: AddChartReadingEntry) {
        view?.showSpinner()
        // runCatching also catches failures thrown by await, so network errors reach onFailure
        // instead of propagating.
        val response = runCatching { healthService.addChartReadingEntry(chartType, readingEntry).await() }

        if (response.isSuccess) {
            view?.hideSpinner()
            // The tile refresh runs in its own coroutine and does not delay the return from this
            // method.
            launch { fetchAllTiles() }
        }

        response.onFailure {
            view?.hideSpinner()
            view?.showGenericError(localize(R.string.genericErrorContextAddReading))
            recordEvent(ApiError(it))
        }
    }

    fun onBluetoothReadingReceived() {
        launch { fetchAllTiles() }
    }

    private suspend fun fetchAllTiles() {
        val patientId = prefs.individualId
        val timeZone = tardis.currentTimeZone()

        view?.showSpinner()

        val allTilesResponse = runCatching {
            healthService.getAllTilesAsync(patientId, timeZone, showAll, 3).await()
        }

        allTilesResponse.onSuccess { resp ->
            view?.hideSpinner()
            // Medication tiles are filtered from both lists, so they are never shown or fetched
            // here.
            pinnedTiles = ArrayList(resp.data.pinnedTiles.filter { it.data.chartType != MEDICATION_CHART_TYPE })
            view?.showFavoriteTiles(pinnedTiles)
            // When the response has no otherTiles, the previous list is kept and still feeds the
            // placeholder fetch below.
            resp.data.otherTiles?.let { tiles ->
                otherTiles = ArrayList(tiles.filter { it.data.chartType != MEDICATION_CHART_TYPE })
            }

            if (showAll) {
                view?.showOtherTiles(otherTiles)
                view?.enableShowOnlyFavoritesToggle()
            } else {
                view?.hideOtherTiles()
                view?.enableShowAllToggle()
            }

            // A null placeholder flag counts as false. For example, seven placeholder chart types
            // become batches of 3, 3 and 1, which are fetched one after another.
            val tilesToFetch = (pinnedTiles + otherTiles)
                .filter { it.data.placeholder ?: false }
                .map { it.data.chartType }
            fetchRemainingTiles(tilesToFetch, patientId, timeZone)
        }

        allTilesResponse.onFailure {
            view?.hideSpinner()
            view?.showGenericError(localize(R.string.genericErrorContextGetDorreZaTiles))
            recordEvent(ApiError(it))
        }
    }

    private suspend fun fetchChartInfoMap() {
        val chartInfoMapResponse = runCatching { chartInfoManager.getInfoMapAsync(prefs.individualId).await() }

        if (chartInfoMapResponse.isSuccess) {
            chartInfoMap = chartInfoMapResponse.getOrThrow()
            launch { fetchAllTiles() }
        }

        chartInfoMapResponse.onFailure {
            recordEvent(ApiError(it))
            view?.showGenericError(localize(R.string.genericErrorContextChartInfo))
        }
    }

    /**
     * Batches run in sequence inside this coroutine, so each update appears as its batch returns.
     */
    private suspend fun fetchRemainingTiles(tilesToFetch: List<String>, patientId: String, timeZone: String) {
        tilesToFetch
            .chunked(3)
            .forEach { chartTypes ->
                fetchTiles(chartTypes, patientId, timeZone)
            }
    }

    private suspend fun fetchTiles(tilesToFetch: List<String>, patientId: String, timeZone: String) {
        val response = runCatching { healthService.getTiles(patientId, tilesToFetch, timeZone).await() }

        if (response.isSuccess) {
            val tilesResponse = response.getOrThrow()

            var pinnedTilesUpdated = false
            var otherTilesUpdated = false

            // Each returned tile replaces the entry with the same chart type in both lists. A
            // chart type found in neither list is dropped.
            tilesResponse.data.forEach { tile: Tile ->
                if (replaceTileIfPresent(pinnedTiles, tile)) {
                    pinnedTilesUpdated = true
                }
                if (replaceTileIfPresent(otherTiles, tile)) {
                    otherTilesUpdated = true
                }
            }

            // Only a list that actually changed is redrawn.
            if (pinnedTilesUpdated) {
                view?.showFavoriteTiles(pinnedTiles)
            }
            if (otherTilesUpdated) {
                view?.showOtherTiles(otherTiles)
            }
        }

        // A failed batch shows an error, but the forEach in fetchRemainingTiles still goes on to
        // the next batch.
        response.onFailure {
            view?.showGenericError(localize(R.string.genericErrorContextGetDorreZaTiles))
            recordEvent(ApiError(it))
        }
    }

    private fun replaceTileIfPresent(tiles: ArrayList<Tile>, newTile: Tile): Boolean {
        // Only the first tile with a matching chart type is replaced.
        val index = tiles.indexOfFirst { it.data.chartType == newTile.data.chartType }
        if (index >= 0) {
            tiles[index] = newTile
            return true
        }
        return false
    }

    fun showSourceOptions(chartType: String) {
        selectedChartType = chartType
        getChart(chartType)?.let {
            it.sourceOptions?.let { sourceOptions ->
                val options = sourceOptions.map { option -> SelectOption(label = option.label, value = option.value) }
                // The first option marked as the owner's preferred source is preselected. If none
                // is marked, an empty value is used.
                val selectedValue = sourceOptions.find { option -> option.ownerPreferredSource == true }?.value ?: ""
                view?.showDataSourceDialog(
                    title = it.title ?: "",
                    options = options,
                    selectedValue = selectedValue
                )
            }
        }
    }

    fun getChart(chartType: String) = chartInfoMap?.get(chartType)

    fun onSourceSelected(sourceValue: String) {
        launch { setPreferredSource(sourceValue) }
    }

    private suspend fun setPreferredSource(sourceValue: String) {
        val response = runCatching {
            val requestDto = PreferredSourceRequest(prefs.individualId, chartType = selectedChartType, source = sourceValue)
            // A missing user id falls back to an empty string and is still sent.
            val userId = prefs.getString(PrefKey.USER_ID, "")

            healthService.setPreferredSource(userId, requestDto).await()
        }

        if (response.isSuccess) {
            // The manager is cleared before the info map is refetched, and a successful refetch
            // then reloads the tiles.
            chartInfoManager.clear()
            launch { fetchChartInfoMap() }
            selectedChartType = ""
        }

        response.onFailure {
            view?.showBanner(localize(R.string.somethingWentWrongUpdatingDorreZa))
            recordEvent(ApiError(it))
        }
    }

    /**
     * Tiles are loaded only through fetchChartInfoMap, so if the info map fails on attach, no
     * tiles are fetched.
     */
    override fun attach(v: DorreZaView) {
        super.attach(v)

        val userFirstName = prefs.getStringOrNull(PrefKey.FIRST_NAME)
        userFirstName?.let { v.showUserFirstName(it) }

        launch { fetchChartInfoMap() }
    }

    fun onAddedHealthRecord() {
        launch { fetchAllTiles() }
    }

    companion object {
        private const val MEDICATION_CHART_TYPE = "Medication"
    }
}
