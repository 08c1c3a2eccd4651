/*
 * Defers resolving the data manager and dispatcher until get(), then passes them to the
 * ChartInfoManager constructor in that order.
 */
package app.charts

import app.data.DataManager
import javax.inject.Provider
import kotlinx.coroutines.CoroutineDispatcher

/** Builds a new ChartInfoManager from its providers on every get(). */
class ChartInfoManager_Factory(private val dataManager: Provider<DataManager>, private val dispatcher: Provider<CoroutineDispatcher>) : Provider<ChartInfoManager> {
    override fun get() = ChartInfoManager(dataManager.get(), dispatcher.get())

    companion object {
        // Static for Java callers. It only stores the providers and resolves nothing.
        @JvmStatic
        fun create(dataManager: Provider<DataManager>, dispatcher: Provider<CoroutineDispatcher>) = ChartInfoManager_Factory(dataManager, dispatcher)
    }
}
