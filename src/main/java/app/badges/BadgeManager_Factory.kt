/*
 * Defers resolving the data manager and dispatcher until get(), then passes them to the
 * BadgeManager constructor in that order.
 */
package app.badges

import app.data.DataManager
import javax.inject.Provider
import kotlinx.coroutines.CoroutineDispatcher

/** Builds a new BadgeManager from its providers on every get(). */
class BadgeManager_Factory(private val dataManager: Provider<DataManager>, private val dispatcher: Provider<CoroutineDispatcher>) : Provider<BadgeManager> {
    override fun get() = BadgeManager(dataManager.get(), dispatcher.get())

    companion object {
        // Static for Java callers. It only stores the providers.
        @JvmStatic
        fun create(dataManager: Provider<DataManager>, dispatcher: Provider<CoroutineDispatcher>) = BadgeManager_Factory(dataManager, dispatcher)
    }
}
