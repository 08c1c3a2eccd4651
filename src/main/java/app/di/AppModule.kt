/*
 * Builds or forwards the concrete objects behind the app's service interfaces, using the Context
 * given at construction. Methods with no parameters create their value, mostly as a fresh instance
 * per call, or return a shared object such as Dispatchers.Main, DateTimeHelper or Clock. Methods
 * that take a parameter return that argument unchanged, typed as an interface, so whatever
 * supplies the argument decides its lifetime.
 */
package app.di

import android.content.Context
import app.analytics.AppTricorder
import app.analytics.AnalyticsTracker
import app.analytics.CrashReporter
import app.analytics.FirebaseCrashReporter
import app.data.AppDataManager
import app.data.DataManager
import app.network.ApiManager
import app.network.ApiManagerImpl
import app.prefs.FeatureChecker
import app.prefs.FeatureGate
import app.prefs.KeyValueStore
import app.prefs.SessionRepository
import app.prefs.SessionStore
import app.prefs.SharedPrefsStore
import com.melmenex.myhealth.models.common.BuildInfo
import com.melmenex.myhealth.models.common.BuildInformation
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.common.LocaleInformation
import com.melmenex.myhealth.util.ContextFileManager
import com.melmenex.myhealth.util.DateTimeHelper
import com.melmenex.myhealth.util.DateTimeSource
import com.melmenex.myhealth.util.FileManager
import com.melmenex.myhealth.util.LocalizedStrings
import com.melmenex.myhealth.util.Localizer
import com.google.firebase.crashlytics.FirebaseCrashlytics
import remoteprefs.RemotePreferences
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import app.device.DeviceInfo
import app.time.Clock

class AppModule(private val context: Context) {
	fun getContext(): Context {
		return context
	}

	fun createBuildInfo(): BuildInfo {
		return BuildInformation()
	}

	fun provideCrashReporter(): CrashReporter {
		return FirebaseCrashReporter(FirebaseCrashlytics.getInstance())
	}

	fun provideAppUtils(): DateTimeSource {
		return DateTimeHelper
	}


	fun provideFeaturePrefs(): KeyValueStore {
		// Opens the FEATURE_PREFS file, private to the app, and wraps it in a new SharedPrefsStore
		// on each call.
		val prefs = context.getSharedPreferences("FEATURE_PREFS", Context.MODE_PRIVATE)
		return SharedPrefsStore(prefs)
	}

	fun provideConnectivity(): FileManager {
		return ContextFileManager(context)
	}

	fun provideResourceManager(): Localizer {
		// Calls provideLocaleInfo and createBuildInfo directly, so each Localizer gets its own new
		// LocaleInformation and BuildInformation.
		return LocalizedStrings(context, provideLocaleInfo(), createBuildInfo())
	}


	fun provideLocaleInfo(): LocaleInfo {
		return LocaleInformation()
	}



	fun provideMainDispatcher(): CoroutineDispatcher {
		return Dispatchers.Main
	}

	/**
	 * Both this method and provideFeaturePrefs yield a KeyValueStore: this one wraps
	 * RemotePreferences and the other wraps the local file. Callers must pick by method name,
	 * because the return type alone doesn't tell the two apart.
	 */
	fun provideRemoteFeaturePrefs(): KeyValueStore {
		val remotePrefs = RemotePreferences(context)
		return SharedPrefsStore(remotePrefs)
	}

	fun provideSessionTracker(): Clock {
		return Clock
	}

	fun provideApiManager(apiManager: ApiManagerImpl): ApiManager {
		return apiManager
	}

	fun provideAppDataManager(appDataManager: AppDataManager): DataManager {
		return appDataManager
	}

	fun provideFeaturePrefsManager(appFeaturePrefsManager: FeatureGate): FeatureChecker {
		return appFeaturePrefsManager
	}

	fun providePrefsManager(appPrefsManager: SessionStore): SessionRepository {
		return appPrefsManager
	}

	fun provideTricorder(tricorder: AppTricorder): AnalyticsTracker {
		return tricorder
	}

	/**
	 * Identity mapping: the DeviceInfo passed in is the object returned.
	 */
	fun provideTvGuide(tvGuide: DeviceInfo): DeviceInfo {
		return tvGuide
	}
}
