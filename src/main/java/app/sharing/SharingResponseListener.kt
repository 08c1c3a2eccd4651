package app.sharing

/**
 * Told when the user backs out of the stop-sharing confirmation.
 */
interface SharingResponseListener {
    fun onCancelled()
}
