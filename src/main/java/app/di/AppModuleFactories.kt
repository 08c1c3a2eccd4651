/*
 * Turns single AppModule methods into javax.inject Providers for the app component. Factories
 * taking only the module forward each get() straight to one module method. Factories that also
 * take an impl provider first call impl.get() to obtain the concrete object, then pass it through
 * a module method that returns it as the interface type. No factory keeps a result between calls,
 * and each create only wraps its arguments in a new factory.
 */
package app.di

import android.content.Context
import app.analytics.AnalyticsTracker
import app.analytics.AppTricorder
import app.analytics.CrashReporter
import app.data.AppDataManager
import app.data.DataManager
import app.device.DeviceInfo
import app.network.ApiManager
import app.network.ApiManagerImpl
import app.prefs.FeatureChecker
import app.prefs.FeatureGate
import app.prefs.KeyValueStore
import app.prefs.SessionRepository
import app.prefs.SessionStore
import app.time.Clock
import com.melmenex.myhealth.models.common.BuildInfo
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.util.DateTimeSource
import com.melmenex.myhealth.util.FileManager
import com.melmenex.myhealth.util.Localizer
import javax.inject.Provider
import kotlinx.coroutines.CoroutineDispatcher

// The providers AppComponentImpl takes from AppModule: each one asks the module on every get().

class AppModule_ProvideSharedPrefsStoreFactory(private val module: AppModule) : Provider<KeyValueStore> {
    /**
     * The value is whatever provideRemoteFeaturePrefs returns; the next factory also yields a
     * KeyValueStore, but from provideFeaturePrefs, so the two can hand out different stores of the
     * same type.
     */
    override fun get(): KeyValueStore = module.provideRemoteFeaturePrefs()

    companion object {
        // @JvmStatic lets Java callers use create as a static method without going through
        // Companion; the same holds for every create below.
        @JvmStatic
        fun create(module: AppModule) = AppModule_ProvideSharedPrefsStoreFactory(module)
    }
}

class AppModule_ProvideKeyValueStoreFactory(private val module: AppModule) : Provider<KeyValueStore> {
    override fun get(): KeyValueStore = module.provideFeaturePrefs()

    companion object {
        @JvmStatic
        fun create(module: AppModule) = AppModule_ProvideKeyValueStoreFactory(module)
    }
}

class AppModule_ProvideSessionRepositoryFactory(private val module: AppModule, private val impl: Provider<SessionStore>) : Provider<SessionRepository> {
    /**
     * The SessionStore provider is asked on every call before providePrefsManager runs, and the
     * result is handed out typed as SessionRepository.
     */
    override fun get(): SessionRepository = module.providePrefsManager(impl.get())

    companion object {
        @JvmStatic
        fun create(module: AppModule, impl: Provider<SessionStore>) = AppModule_ProvideSessionRepositoryFactory(module, impl)
    }
}

class AppModule_ProvideContextFactory(private val module: AppModule) : Provider<Context> {
    override fun get(): Context = module.getContext()

    companion object {
        @JvmStatic
        fun create(module: AppModule) = AppModule_ProvideContextFactory(module)

        // Gives callers the Context straight from the module without building a factory instance
        // first.
        @JvmStatic
        fun provideContext(module: AppModule): Context = module.getContext()
    }
}

class AppModule_ProvideBuildInfoFactory(private val module: AppModule) : Provider<BuildInfo> {
    /**
     * Calls createBuildInfo anew on each get(); whether that produces a new BuildInfo each time is
     * decided by the module.
     */
    override fun get(): BuildInfo = module.createBuildInfo()

    companion object {
        @JvmStatic
        fun create(module: AppModule) = AppModule_ProvideBuildInfoFactory(module)
    }
}

class AppModule_ProvideLocaleInfoFactory(private val module: AppModule) : Provider<LocaleInfo> {
    override fun get(): LocaleInfo = module.provideLocaleInfo()

    companion object {
        @JvmStatic
        fun create(module: AppModule) = AppModule_ProvideLocaleInfoFactory(module)
    }
}

class AppModule_ProvideLocalizerFactory(private val module: AppModule) : Provider<Localizer> {
    /**
     * The Localizer handed out is the result of provideResourceManager.
     */
    override fun get(): Localizer = module.provideResourceManager()

    companion object {
        @JvmStatic
        fun create(module: AppModule) = AppModule_ProvideLocalizerFactory(module)
    }
}

class AppModule_ProvideApiManagerFactory(private val module: AppModule, private val impl: Provider<ApiManagerImpl>) : Provider<ApiManager> {
    /**
     * ApiManagerImpl is resolved from its own provider first and then exposed through
     * provideApiManager as the ApiManager type.
     */
    override fun get(): ApiManager = module.provideApiManager(impl.get())

    companion object {
        @JvmStatic
        fun create(module: AppModule, impl: Provider<ApiManagerImpl>) = AppModule_ProvideApiManagerFactory(module, impl)
    }
}

class AppModule_ProvideClockFactory(private val module: AppModule) : Provider<Clock> {
    /**
     * The Clock is what provideSessionTracker returns; the factory's name does not pick the module
     * method.
     */
    override fun get(): Clock = module.provideSessionTracker()

    companion object {
        @JvmStatic
        fun create(module: AppModule) = AppModule_ProvideClockFactory(module)
    }
}

class AppModule_ProvideDeviceInfoFactory(private val module: AppModule, private val impl: Provider<DeviceInfo>) : Provider<DeviceInfo> {
    /**
     * Input and output are both DeviceInfo: the one built by its own provider passes through
     * provideTvGuide, and the caller receives whatever that method returns.
     */
    override fun get(): DeviceInfo = module.provideTvGuide(impl.get())

    companion object {
        @JvmStatic
        fun create(module: AppModule, impl: Provider<DeviceInfo>) = AppModule_ProvideDeviceInfoFactory(module, impl)
    }
}

class AppModule_ProvideCrashReporterFactory(private val module: AppModule) : Provider<CrashReporter> {
    override fun get(): CrashReporter = module.provideCrashReporter()

    companion object {
        @JvmStatic
        fun create(module: AppModule) = AppModule_ProvideCrashReporterFactory(module)
    }
}

class AppModule_ProvideAnalyticsTrackerFactory(private val module: AppModule, private val impl: Provider<AppTricorder>) : Provider<AnalyticsTracker> {
    /**
     * The AppTricorder from impl goes through provideTricorder and comes out typed as
     * AnalyticsTracker.
     */
    override fun get(): AnalyticsTracker = module.provideTricorder(impl.get())

    companion object {
        @JvmStatic
        fun create(module: AppModule, impl: Provider<AppTricorder>) = AppModule_ProvideAnalyticsTrackerFactory(module, impl)
    }
}

class AppModule_ProvideDataManagerFactory(private val module: AppModule, private val impl: Provider<AppDataManager>) : Provider<DataManager> {
    /**
     * The AppDataManager provider runs first, so its own dependencies are resolved before
     * provideAppDataManager returns it as the DataManager type.
     */
    override fun get(): DataManager = module.provideAppDataManager(impl.get())

    companion object {
        @JvmStatic
        fun create(module: AppModule, impl: Provider<AppDataManager>) = AppModule_ProvideDataManagerFactory(module, impl)
    }
}

class AppModule_ProvideDispatcherFactory(private val module: AppModule) : Provider<CoroutineDispatcher> {
    /**
     * The CoroutineDispatcher handed out is the one provideMainDispatcher returns.
     */
    override fun get(): CoroutineDispatcher = module.provideMainDispatcher()

    companion object {
        @JvmStatic
        fun create(module: AppModule) = AppModule_ProvideDispatcherFactory(module)
    }
}

class AppModule_ProvideUserSettingsFactory(private val module: AppModule, private val impl: Provider<FeatureGate>) : Provider<FeatureChecker> {
    /**
     * FeatureGate is passed through provideFeaturePrefsManager and exposed as the FeatureChecker
     * type.
     */
    override fun get(): FeatureChecker = module.provideFeaturePrefsManager(impl.get())

    companion object {
        @JvmStatic
        fun create(module: AppModule, impl: Provider<FeatureGate>) = AppModule_ProvideUserSettingsFactory(module, impl)
    }
}

class AppModule_ProvideFileManagerFactory(private val module: AppModule) : Provider<FileManager> {
    /**
     * The FileManager comes from provideConnectivity.
     */
    override fun get(): FileManager = module.provideConnectivity()

    companion object {
        @JvmStatic
        fun create(module: AppModule) = AppModule_ProvideFileManagerFactory(module)
    }
}

class AppModule_ProvideIntentHelperFactory(private val module: AppModule) : Provider<DateTimeSource> {
    /**
     * Supplies a DateTimeSource taken from provideAppUtils.
     */
    override fun get(): DateTimeSource = module.provideAppUtils()

    companion object {
        @JvmStatic
        fun create(module: AppModule) = AppModule_ProvideIntentHelperFactory(module)
    }
}
