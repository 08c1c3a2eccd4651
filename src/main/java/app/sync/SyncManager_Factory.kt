/*
 * Wraps three javax.inject providers, one for each SyncManager constructor argument, and create is
 * the static entry point that returns the factory itself.
 */
package app.sync

import app.data.DataManager
import com.melmenex.myhealth.util.Localizer
import javax.inject.Provider
import kotlinx.coroutines.CoroutineDispatcher

/** Builds a new SyncManager from its providers on every get(). */
class SyncManager_Factory(private val i18n: Provider<Localizer>, private val dataManager: Provider<DataManager>, private val dispatcher: Provider<CoroutineDispatcher>) : Provider<SyncManager> {
    /**
     * Arguments are fetched in constructor order, and whether each call yields a shared value is
     * up to that provider.
     */
    override fun get() = SyncManager(i18n.get(), dataManager.get(), dispatcher.get())

    companion object {
        @JvmStatic
        fun create(i18n: Provider<Localizer>, dataManager: Provider<DataManager>, dispatcher: Provider<CoroutineDispatcher>) = SyncManager_Factory(i18n, dataManager, dispatcher)
    }
}
