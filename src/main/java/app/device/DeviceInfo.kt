package app.device

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * The device's network status, read from the ConnectivityManager on every access (the error
 * dialog's "no connection" text, the connection state of analytics error events).
 */
class DeviceInfo(private val context: Context) {

    private val capabilities: NetworkCapabilities?
        get() {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            return manager?.let { it.getNetworkCapabilities(it.activeNetwork) }
        }

    val status: ConnectionStatus
        get() = if (capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true) {
            ConnectionStatus.Online
        } else {
            ConnectionStatus.Offline
        }

    /** "wifi", "cellular", "ethernet", "other" or "none". */
    val connectionState: String
        get() {
            val caps = capabilities ?: return "none"
            return when {
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
                else -> "other"
            }
        }
}
