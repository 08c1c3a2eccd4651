package app.device

/** Whether the device has a network connection now. */
enum class ConnectionStatus {
    Online,
    Offline,
}
