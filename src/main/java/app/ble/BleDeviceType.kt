/*
 * A device type whose fields default to blank; getEmpty shares one such instance.
 */
package app.ble

data class BleDeviceType(
    val manufacturer: String = "",
    val officialDeviceNames: List<String> = emptyList(),
    val type: String = ""
) {
    companion object {
        private val EMPTY = BleDeviceType()
        fun getEmpty(): BleDeviceType = EMPTY
    }
}
