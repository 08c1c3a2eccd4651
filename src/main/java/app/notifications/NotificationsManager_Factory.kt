/*
 * Wraps five providers so that a NotificationsManager can be built on demand: create() sets up the
 * factory, and get() does the building.
 */
package app.notifications

import app.data.DataManager
import app.time.Clock
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.util.Localizer
import javax.inject.Provider
import kotlinx.coroutines.CoroutineDispatcher

/** Builds a new NotificationsManager from its providers on every get(). */
class NotificationsManager_Factory(private val dataManager: Provider<DataManager>, private val localeInfo: Provider<LocaleInfo>, private val i18n: Provider<Localizer>, private val tardis: Provider<Clock>, private val dispatcher: Provider<CoroutineDispatcher>) : Provider<NotificationsManager> {
    /**
     * Each call asks every provider again and caches nothing, so each argument is whatever that
     * provider returns at that moment.
     */
    override fun get() = NotificationsManager(dataManager.get(), localeInfo.get(), i18n.get(), tardis.get(), dispatcher.get())

    companion object {
        // JvmStatic lets Java callers call create() on the class itself rather than through
        // Companion.
        @JvmStatic
        fun create(dataManager: Provider<DataManager>, localeInfo: Provider<LocaleInfo>, i18n: Provider<Localizer>, tardis: Provider<Clock>, dispatcher: Provider<CoroutineDispatcher>) = NotificationsManager_Factory(dataManager, localeInfo, i18n, tardis, dispatcher)
    }
}
