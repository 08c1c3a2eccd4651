/*
 * Builds the real ApiManagerImpl against a StubServer seeded from stubs/server/seed.json. It
 * points the manager at that server through the BASE_URL_SETTING system property, which setUp sets
 * before construction and tearDown clears so later tests start without it. Failures from suspend
 * calls are captured as throwables and read through toLoginErrorResponse and getErrorCode.
 */
package app.api

import android.app.Application
import app.network.ApiManagerImpl
import app.network.BASE_URL_SETTING
import app.prefs.SessionStore
import app.prefs.SharedPrefsStore
import com.melmenex.myhealth.models.common.BuildInformation
import com.melmenex.myhealth.models.common.LocaleInformation
import com.melmenex.myhealth.models.identity.LoginRequest
import com.melmenex.myhealth.util.LocalizedStrings
import app.landing.saveLogin
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import remoteprefs.RemotePreferences
import stub.server.StubServer
import java.io.File

/** Errors the backend stand-in answers, as the app's error types read them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiErrorsTest {

    private val server = StubServer(File("stubs/server/seed.json"))
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * Mode 0 is Context.MODE_PRIVATE for the FEATURE_PREFS file.
     */
    private val session = SessionStore(SharedPrefsStore(RemotePreferences(context)),
        SharedPrefsStore(context.getSharedPreferences("FEATURE_PREFS", 0)))
    private lateinit var api: ApiManagerImpl

    @Before
    fun setUp() {
        server.start()
        // Set before ApiManagerImpl is constructed in the next lines.
        System.setProperty(BASE_URL_SETTING, server.baseUrl)
        val buildInfo = BuildInformation()
        val localeInfo = LocaleInformation()
        api = ApiManagerImpl(session, context, buildInfo, localeInfo, LocalizedStrings(context, localeInfo, buildInfo))
    }

    @After
    fun tearDown() {
        System.clearProperty(BASE_URL_SETTING)
        server.stop()
    }

    /**
     * Returns the exception the call threw; if the call succeeds, the !! fails the test with a
     * NullPointerException.
     */
    private fun failure(call: suspend () -> Any): Throwable =
        runBlocking { runCatching { call() }.exceptionOrNull()!! }

    @Test
    fun aWrongPasswordIsALoginError() {
        val error = failure { api.identity.login(LoginRequest("sam.sample@example.org", "Wrong-pass1")).await() }

        // The first error of the login error body carries the code InvalidPassword.
        assertEquals("InvalidPassword", error.toLoginErrorResponse()!!.errors[0].code)
    }

    @Test
    fun anErrorTheServerAnswersIsAnErrorResponse() {
        // A correct login is saved into session first, so the next call runs as that signed-in
        // user.
        runBlocking { saveLogin(api.identity.login(LoginRequest("sam.sample@example.org", "Sample-pass1")).await(), session) }

        // An entry id absent from the seed is answered with the code InvalidReference.
        val error = failure { api.careDbApi.getJournalEntryAsync("no-such-entry").await() }

        assertEquals("InvalidReference", error.getErrorCode())
    }
}
