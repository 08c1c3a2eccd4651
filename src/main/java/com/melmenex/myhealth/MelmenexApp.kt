/*
 * Sets up app-wide services when the process starts: a log tree, the app initializer, dependency
 * injection, a process lifecycle observer that is also given a broadcast manager, and the default
 * notification channel. Everything happens in onCreate, and the order matters: logging is planted
 * before anything else runs, and the observer is used only after injection has filled it.
 */
package com.melmenex.myhealth

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.lifecycle.ProcessLifecycleOwner
import com.melmenex.myhealth.util.AppLifecycleObserver
import com.melmenex.myhealth.util.CrashlyticsLogTree
import com.centivo.participant.R
import logging.Logger
import navigation.Navigator
import startup.AppInitializer
import app.di.AppComponent
import app.di.AppModule
import app.di.AppComponentImpl
import javax.inject.Inject

class MelmenexApp : Application() {

    /**
     * Built lazily on first access, which here is the injectMelmenexApp call in onCreate.
     */
    val daggerComponent: AppComponent by lazy {
        AppComponentImpl.builder()
            .appModule(AppModule(this))
            .build()
    }

    val navigator = Navigator()

    @Inject
    lateinit var appLifecycleObserver: AppLifecycleObserver

    val mainActivityClass: Class<MainActivity> get() = MainActivity::class.java

    override fun onCreate() {
        super.onCreate()
        plantLogger()
        AppInitializer.initialize(this)
        // Injection has to come before the next two lines: appLifecycleObserver is lateinit, and
        // reading it before injectMelmenexApp throws UninitializedPropertyAccessException.
        daggerComponent.injectMelmenexApp(this)
        appLifecycleObserver.initBroadcastManager(this)
        // Registering with ProcessLifecycleOwner gives the observer lifecycle events for the whole
        // app process rather than for any single activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(appLifecycleObserver)
        createDefaultNotificationChannel(this)
    }

    private fun plantLogger() {
        Logger.plant(CrashlyticsLogTree())
    }

    private fun createDefaultNotificationChannel(context: Context) {
        val notificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val channelName = context.resources.getString(R.string.defaultNotificationChannelName)
        // Notification channels exist only from API 26 (O) onward. On older versions the channel
        // name is still read, but no channel is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // "General" is the channel id that notifications must use on O and later to land in
            // this channel.
            val channel = NotificationChannel(
                "General", channelName,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }
    }
}
