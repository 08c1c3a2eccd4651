/*
 * Supplies AppDataManager to the dependency graph by taking an ApiManager, a SessionRepository, a
 * BuildInfo and an AnalyticsTracker from its four providers and passing them to the constructor in
 * that order; create only wraps the four providers in a new factory.
 */
package app.data

import app.analytics.AnalyticsTracker
import app.network.ApiManager
import app.prefs.SessionRepository
import com.melmenex.myhealth.models.common.BuildInfo
import javax.inject.Provider

/** Builds a new AppDataManager from its providers on every get(). */
class AppDataManager_Factory(private val apiManager: Provider<ApiManager>, private val prefsManager: Provider<SessionRepository>, private val buildInfo: Provider<BuildInfo>, private val tricorder: Provider<AnalyticsTracker>) : Provider<AppDataManager> {
    /**
     * Each call asks all four providers again, so whether instances are shared depends on those
     * providers, not on this class.
     */
    override fun get() = AppDataManager(apiManager.get(), prefsManager.get(), buildInfo.get(), tricorder.get())

    companion object {
        // @JvmStatic makes create callable from Java as a plain static method on the factory
        // class.
        @JvmStatic
        fun create(apiManager: Provider<ApiManager>, prefsManager: Provider<SessionRepository>, buildInfo: Provider<BuildInfo>, tricorder: Provider<AnalyticsTracker>) = AppDataManager_Factory(apiManager, prefsManager, buildInfo, tricorder)
    }
}
