package app.network

import android.content.Context
import app.api.CareDbApi
import app.api.CourierApi
import app.api.IdentityApi
import app.api.IntegratorApi
import app.api.OverlordApi
import app.api.ShowboatApi
import app.api.TimeseriesApi
import app.api.UrlApi
import app.prefs.PrefKey
import app.prefs.SessionRepository
import com.melmenex.myhealth.models.common.BuildInfo
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.util.Localizer

/**
 * Builds each API with [createApiService] on first use, against the base URL of the moment, and
 * keeps it until [clearApi].
 */
class ApiManagerImpl(
    private val prefs: SessionRepository,
    context: Context,
    private val buildInfo: BuildInfo,
    private val localeInfo: LocaleInfo,
    private val i18n: Localizer
) : ApiManager {

    /** Keyed by API and whether it carries the auth headers. */
    private val services = HashMap<Pair<Class<*>, Boolean>, Any>()

    /** Refreshes through an IdentityApi without the auth interceptors, so it never recurses. */
    private val refresher = TokenRefresher(prefs) { service(IdentityApi::class.java, withAuth = false) }

    override val careDbApi: CareDbApi get() = service(CareDbApi::class.java)
    override val courierApi: CourierApi get() = service(CourierApi::class.java)
    override val identity: IdentityApi get() = service(IdentityApi::class.java)
    override val integratorApi: IntegratorApi get() = service(IntegratorApi::class.java)
    override val overlordApi: OverlordApi get() = service(OverlordApi::class.java)
    override val showboatApi: ShowboatApi get() = service(ShowboatApi::class.java)
    override val timeseriesApi: TimeseriesApi get() = service(TimeseriesApi::class.java)
    override val urlApi: UrlApi get() = service(UrlApi::class.java, withAuth = false)

    override fun clearApi() = synchronized(services) { services.clear() }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> service(klass: Class<T>, withAuth: Boolean = true): T = synchronized(services) {
        services.getOrPut(klass to withAuth) {
            createApiService(klass, prefs, buildInfo, localeInfo, i18n, refresher, baseUrl(prefs), withAuth)
        } as T
    }
}

/**
 * The setting that points the app at another backend (e.g. the stand-in on 127.0.0.1), read
 * where the base URL is chosen; runs and tests set it as a system property.
 */
const val BASE_URL_SETTING = "melmenex.baseUrl"

/** The production host that login stores under PrefKey.BASE_URL. */
const val DEFAULT_BASE_URL = "https://api.service.example"

/**
 * The setting if set, else the stored PrefKey.BASE_URL, else the default; always with the
 * trailing "/" that Retrofit needs.
 */
fun baseUrl(prefs: SessionRepository): String {
    val url = System.getProperty(BASE_URL_SETTING)?.takeIf { it.isNotEmpty() }
        ?: prefs.getString(PrefKey.BASE_URL, DEFAULT_BASE_URL)
    return if (url.endsWith("/")) url else "$url/"
}
