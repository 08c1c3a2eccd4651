/*
 * Holds seven dependency providers and resolves them, in constructor-parameter order, only when
 * get() is called. No tracker is cached here, so any sharing of one tracker must happen outside
 * this class.
 */
package app.analytics

import app.device.DeviceInfo
import app.prefs.SessionRepository
import app.time.Clock
import com.melmenex.myhealth.models.common.BuildInfo
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.util.Localizer
import javax.inject.Provider

/** Builds a new AppTricorder from its providers on every get(). */
class AppTricorder_Factory(private val session: Provider<SessionRepository>, private val buildInfo: Provider<BuildInfo>, private val localeInfo: Provider<LocaleInfo>, private val i18n: Provider<Localizer>, private val clock: Provider<Clock>, private val deviceInfo: Provider<DeviceInfo>, private val crashReporter: Provider<CrashReporter>) : Provider<AppTricorder> {
    /**
     * Every provider's get() runs on each call here, so providers that build new objects also hand
     * the tracker fresh dependencies.
     */
    override fun get() = AppTricorder(session.get(), buildInfo.get(), localeInfo.get(), i18n.get(), clock.get(), deviceInfo.get(), crashReporter.get())

    companion object {
        // Static so Java code can call AppTricorder_Factory.create without going through
        // Companion. It only stores the providers and resolves none of them.
        @JvmStatic
        fun create(session: Provider<SessionRepository>, buildInfo: Provider<BuildInfo>, localeInfo: Provider<LocaleInfo>, i18n: Provider<Localizer>, clock: Provider<Clock>, deviceInfo: Provider<DeviceInfo>, crashReporter: Provider<CrashReporter>) = AppTricorder_Factory(session, buildInfo, localeInfo, i18n, clock, deviceInfo, crashReporter)
    }
}
