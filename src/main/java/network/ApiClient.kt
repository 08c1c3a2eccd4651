package network

/**
 * The network side of DataManager.
 */
interface ApiClient {

    /** Drops the built API services, e.g. after the base URL changed; they are rebuilt on use. */
    fun reset()
}
