/*
 * Runs the real network stack, ApiManagerImpl inside AppDataManager, against a StubServer loaded
 * from a seed file. Setup starts the server and sets the base-URL property before any network
 * object is built, then assembles the session store, tracker and data manager in the same way for
 * every test. The tests log in through the identity API, read the user, force a token refresh, and
 * take a journal entry through create, list, patch and delete. Teardown clears the property and
 * stops the server so later test classes see neither.
 */
package app.network

import android.app.Application
import android.content.Context
import app.analytics.AppTricorder
import app.analytics.CrashReporter
import app.data.AppDataManager
import app.data.DataManager
import app.device.DeviceInfo
import app.landing.saveLogin
import app.prefs.PrefKey
import app.prefs.SessionStore
import app.prefs.SharedPrefsStore
import app.time.Clock
import com.melmenex.myhealth.models.JsonApiPatchData
import com.melmenex.myhealth.models.PatchModel
import com.melmenex.myhealth.models.PatchModelString
import com.melmenex.myhealth.models.UpdateRequest
import com.melmenex.myhealth.models.caredb.PostJournalEntry
import com.melmenex.myhealth.models.common.BuildInformation
import com.melmenex.myhealth.models.common.LocaleInformation
import com.melmenex.myhealth.models.common.PostRecord
import com.melmenex.myhealth.models.common.PostRequest
import com.melmenex.myhealth.models.identity.LoginRequest
import com.melmenex.myhealth.util.LocalizedStrings
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import remoteprefs.RemotePreferences
import stub.server.StubServer
import java.io.File

/**
 * The network layer against the backend stand-in, built as the app's object graph builds it and
 * pointed at the stand-in by the base-URL setting.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiManagerImplTest {

    private val server = StubServer(File("stubs/server/seed.json"))
    private val context: Application = RuntimeEnvironment.getApplication()
    private lateinit var session: SessionStore
    private lateinit var dataManager: DataManager

    @Before
    fun setUp() {
        server.start()
        // The property is set before ApiManagerImpl is constructed below, so the client is built
        // with the server's address.
        System.setProperty(BASE_URL_SETTING, server.baseUrl)
        val buildInfo = BuildInformation()
        val localeInfo = LocaleInformation()
        val localizer = LocalizedStrings(context, localeInfo, buildInfo)
        // The session keeps its values in two stores: one backed by RemotePreferences and one
        // backed by the "FEATURE_PREFS" shared preferences.
        session = SessionStore(
            SharedPrefsStore(RemotePreferences(context)),
            SharedPrefsStore(context.getSharedPreferences("FEATURE_PREFS", Context.MODE_PRIVATE))
        )
        // A crash reporter that does nothing, so the tracker can be built without any reporting
        // backend.
        val crashReporter = object : CrashReporter {
            override fun setUserId(userId: String) = Unit
            override fun setCustomBooleanKey(key: String, value: Boolean) = Unit
            override fun log(message: String) = Unit
        }
        val tracker = AppTricorder(session, buildInfo, localeInfo, localizer, Clock, DeviceInfo(context), crashReporter)
        // All API calls in the tests reach their clients through dataManager.sessionStore.
        dataManager = AppDataManager(ApiManagerImpl(session, context, buildInfo, localeInfo, localizer), session, buildInfo, tracker)
    }

    @After
    fun tearDown() {
        // The system property is global to the JVM, so it is cleared to keep it from reaching
        // other test classes.
        System.clearProperty(BASE_URL_SETTING)
        server.stop()
    }

    /**
     * Logs in with the seeded credentials and passes the response to saveLogin, which fills the
     * session with the tokens and the user id that later calls rely on.
     */
    private fun logIn() = runBlocking {
        saveLogin(dataManager.sessionStore.identity.login(LoginRequest(USER, PASSWORD)).await(), session)
    }

    private fun readUser() = runBlocking {
        // Uses the USER_ID saved by logIn; without a login the lookup falls back to an empty id.
        dataManager.sessionStore.identity.getUserAsync(session.getString(PrefKey.USER_ID, "")).await()
    }

    @Test
    fun logInThenReadTheUser() {
        logIn()

        assertTrue(session.isLoggedIn)
        assertEquals(USER, readUser().data.attributes.email)
    }

    @Test
    fun anExpiredAccessTokenIsRefreshedOnTheNextCall() {
        logIn()
        // The token is captured before the server expires it, so the test can show that a
        // different token was stored afterwards.
        val expired = session.getStringOrNull(PrefKey.ACCESS_TOKEN)
        server.expireAccessTokens()

        // The call succeeds even though the token has expired, and the session then holds a new
        // token, so the refresh happens inside the ordinary request.
        assertEquals(USER, readUser().data.attributes.email)
        assertNotEquals(expired, session.getStringOrNull(PrefKey.ACCESS_TOKEN))
    }

    @Test
    fun aRecordIsCreatedListedPatchedAndDeleted() = runBlocking {
        logIn()
        val api = dataManager.sessionStore.careDbApi
        val individualId = session.individualId
        val entry = PostJournalEntry("g1", individualId, "Slept well", "2024-03-01T08:00:00")

        val id = api.createJournalEntry(PostRequest(PostRecord("journal-entries", entry))).await().data.id
        // The listing takes an upper time bound later than the entry's time, so it returns exactly
        // the one entry just created.
        assertEquals(listOf(id), api.getJournalEntriesAsync(individualId, "2024-03-02T00:00:00").await().data.map { it.id })

        // A single patch operation that replaces the value at the "/text" path of the entry.
        val patch = arrayListOf<PatchModel>(PatchModelString(path = "/text", value = "Slept badly"))
        api.updateJournalEntry(id, UpdateRequest(JsonApiPatchData("journal-entries", patch, id))).await()
        assertEquals("Slept badly", api.getJournalEntryAsync(id).await().data.attributes.text)

        api.deleteJournalEntry(id).await()
        // The same listing as before is now empty, which shows that the delete took effect on the
        // server.
        assertTrue(api.getJournalEntriesAsync(individualId, "2024-03-02T00:00:00").await().data.isEmpty())
    }

    companion object {
        /** The ready account of the stand-in's seed. */
        const val USER = "sam.sample@example.org"
        /**
         * Must match the account in the server seed, or logIn fails.
         */
        const val PASSWORD = "Sample-pass1"
    }
}
