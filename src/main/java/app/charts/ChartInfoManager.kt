/*
 * Fetches the chart map for one individual through the chart API and hands it out as a Deferred,
 * keyed by chart id. getInfoMapAsync reuses the request in flight for the same id. Otherwise it
 * cancels that request, switches id and either completes from the cache or launches fetchChartInfo
 * on the given dispatcher. fetchChartInfo completes the request it captured and fills the cache
 * only while that request is still current. clear() drops the id, cache and request.
 */
package app.charts

import app.api.ShowboatApi
import com.melmenex.myhealth.models.showboat.Chart
import app.data.DataManager
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch

class ChartInfoManager(dataManager: DataManager, private val dispatcher: CoroutineDispatcher) :
    CoroutineScope {
    private val chartApi: ShowboatApi = dataManager.sessionStore.showboatApi
    private var individualId: String = ""

    private var pendingDeferred: CompletableDeferred<Map<String, Chart>>? = null

    private var chartsCache: HashMap<String, Chart>? = null

    override val coroutineContext: CoroutineContext
        get() = dispatcher

    // Completes the request that was pending when the fetch started; on failure the request is dropped
    private suspend fun fetchChartInfo() {
        val deferred = pendingDeferred ?: return
        runCatching {
            chartApi.getChartInfoAsync(individualId).await()
        }.onSuccess { response ->
            val charts = HashMap<String, Chart>().apply {
                response.data.forEach {
                    this[it.id] = it.attributes
                }
            }
            // The identity check keeps a stale result out of the cache: after calls for "a" then
            // "b", the late "a" response only reaches "a"'s cancelled deferred.
            if (pendingDeferred === deferred) chartsCache = charts
            deferred.complete(charts)
        }.onFailure { throwable ->
            deferred.completeExceptionally(throwable)
            pendingDeferred = null
        }
    }

    fun getInfoMapAsync(individualId: String): Deferred<Map<String, Chart>> {
        if (this.individualId == individualId) {
            pendingDeferred?.let { return it }
        }
        if (this.individualId != individualId) chartsCache = null
        this.individualId = individualId
        // Callers still holding the old deferred see it cancelled.
        pendingDeferred?.cancel()
        val newDeferred = CompletableDeferred<Map<String, Chart>>()
        pendingDeferred = newDeferred
        chartsCache?.let {
            newDeferred.complete(it)
        } ?: launch {
            fetchChartInfo()
        }
        return newDeferred
    }

    fun clear() {
        chartsCache = null
        individualId = ""
        pendingDeferred?.cancel()
        pendingDeferred = null
    }
}
