package app.network

import app.api.CareDbApi
import app.api.CourierApi
import app.api.IdentityApi
import app.api.IntegratorApi
import app.api.OverlordApi
import app.api.ShowboatApi
import app.api.TimeseriesApi
import app.api.UrlApi

/**
 * Gives each Retrofit API of the backend (DataManager.sessionStore), one name each.
 */
interface ApiProvider {
    val careDbApi: CareDbApi
    val courierApi: CourierApi
    val identity: IdentityApi
    val integratorApi: IntegratorApi
    val overlordApi: OverlordApi
    val showboatApi: ShowboatApi
    val timeseriesApi: TimeseriesApi

    /** Absolute URLs (presigned uploads); sent without the app's auth headers. */
    val urlApi: UrlApi
}
