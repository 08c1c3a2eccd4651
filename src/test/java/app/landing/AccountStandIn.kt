package app.landing

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Looper
import app.analytics.AppTricorder
import app.analytics.CrashReporter
import app.data.AppDataManager
import app.data.DataManager
import app.device.DeviceInfo
import app.network.ApiManagerImpl
import app.network.BASE_URL_SETTING
import app.prefs.SessionStore
import app.prefs.SharedPrefsStore
import app.time.Clock
import androidx.fragment.app.Fragment
import com.centivo.participant.R
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.melmenex.myhealth.models.common.BuildInformation
import com.melmenex.myhealth.models.common.LocaleInformation
import com.melmenex.myhealth.models.identity.LoginRequest
import com.melmenex.myhealth.ui.base.BaseActivity
import com.melmenex.myhealth.util.LocalizedStrings
import com.melmenex.myhealth.util.Localizer
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import remoteprefs.RemotePreferences
import stub.server.StubServer
import java.io.File

/**
 * The app's network layer and session, built as the app's object graph builds them and pointed at
 * the backend stand-in, for the account-entry presenters' tests. Presenters run on an unconfined
 * dispatcher; [awaitIdle] waits until every coroutine a presenter launched has finished.
 */
class AccountStandIn(seed: JsonObject = defaultSeed()) {
    val server = StubServer(seed)
    val context: Application = RuntimeEnvironment.getApplication()
    val buildInfo = BuildInformation()
    val localeInfo = LocaleInformation()
    val localizer: Localizer = LocalizedStrings(context, localeInfo, buildInfo)
    val dispatcher: CoroutineDispatcher = Dispatchers.Unconfined
    lateinit var session: SessionStore
        private set
    lateinit var dataManager: DataManager
        private set

    fun start(): AccountStandIn {
        server.start()
        System.setProperty(BASE_URL_SETTING, server.baseUrl)
        session = SessionStore(
            SharedPrefsStore(RemotePreferences(context)),
            SharedPrefsStore(context.getSharedPreferences("FEATURE_PREFS", Context.MODE_PRIVATE))
        )
        val crashReporter = object : CrashReporter {
            override fun setUserId(userId: String) = Unit
            override fun setCustomBooleanKey(key: String, value: Boolean) = Unit
            override fun log(message: String) = Unit
        }
        val tracker = AppTricorder(session, buildInfo, localeInfo, localizer, Clock, DeviceInfo(context), crashReporter)
        dataManager = AppDataManager(ApiManagerImpl(session, context, buildInfo, localeInfo, localizer), session, buildInfo, tracker)
        return this
    }

    fun stop() {
        System.clearProperty(BASE_URL_SETTING)
        server.stop()
    }

    /** Logs the seeded account in and saves the session, as LandingActivityPresenter does. */
    fun logIn(username: String = USER, password: String = PASSWORD) = runBlocking {
        saveLogin(dataManager.sessionStore.identity.login(LoginRequest(username, password)).await(), session)
    }

    fun localize(id: Int, params: Map<String, String>? = null): String = localizer.localize(id, params)

    companion object {
        /** The ready account of the stand-in's seed. */
        const val USER = "sam.sample@example.org"
        const val PASSWORD = "Sample-pass1"

        fun defaultSeed(): JsonObject = JsonParser.parseString(File("stubs/server/seed.json").readText()).asJsonObject
    }
}

/** Waits until the coroutines this presenter launched, and those they launched, have finished. */
fun CoroutineScope.awaitIdle() = runBlocking {
    val job = this@awaitIdle.coroutineContext[Job] ?: return@runBlocking
    while (true) {
        val active = job.children.filter { it.isActive }.toList()
        if (active.isEmpty()) break
        active.forEach { it.join() }
    }
}

/** Runs the main looper until the condition holds or the time is up, while the app's calls come back. */
fun waitUntil(millis: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + millis
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** A plain started activity in the app's theme, for views and dialogs tried outside a screen. */
fun themedActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get().apply { setTheme(R.style.AppTheme) }

/** An activity of the app's own base kind, whose screens reach MelmenexApp's component. */
class HostActivity : BaseActivity()

/** Shows [fragment] in a started [HostActivity], as the app hosts its screens. */
fun hostFragment(fragment: Fragment): ActivityController<HostActivity> = Robolectric.buildActivity(HostActivity::class.java).setup().also {
    it.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
}
