package app.network

/**
 * Builds and holds the Retrofit services of [ApiProvider].
 */
interface ApiManager : ApiProvider {

    /** Drops the built services, so the next use builds them again for the stored base URL. */
    fun clearApi()
}
