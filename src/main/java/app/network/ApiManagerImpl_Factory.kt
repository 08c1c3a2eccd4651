/*
 * Supplies ApiManagerImpl instances, building each one from the current values of its five
 * providers.
 */
package app.network

import android.content.Context
import app.prefs.SessionRepository
import com.melmenex.myhealth.models.common.BuildInfo
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.util.Localizer
import javax.inject.Provider

/** Builds a new ApiManagerImpl from its providers on every get(). */
class ApiManagerImpl_Factory(private val prefs: Provider<SessionRepository>, private val context: Provider<Context>, private val buildInfo: Provider<BuildInfo>, private val localeInfo: Provider<LocaleInfo>, private val i18n: Provider<Localizer>) : Provider<ApiManagerImpl> {
    /**
     * Every call builds a separate ApiManagerImpl with its own empty service cache and its own
     * TokenRefresher, so two calls never share built services or the refresh mutex.
     */
    override fun get() = ApiManagerImpl(prefs.get(), context.get(), buildInfo.get(), localeInfo.get(), i18n.get())

    companion object {
        // Static for Java callers; create only stores the providers and calls none of them.
        @JvmStatic
        fun create(prefs: Provider<SessionRepository>, context: Provider<Context>, buildInfo: Provider<BuildInfo>, localeInfo: Provider<LocaleInfo>, i18n: Provider<Localizer>) = ApiManagerImpl_Factory(prefs, context, buildInfo, localeInfo, i18n)
    }
}
