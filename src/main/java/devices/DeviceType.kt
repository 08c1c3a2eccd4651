/*
 * Describes one device kind by optional icon resource, display name and type key.
 */
package devices

data class DeviceType(
    val icon: Int? = null,
    val name: String = "",
    val type: String = ""
) {
    companion object {
        private val DEFAULT = DeviceType()
        fun getEmpty(): DeviceType = DEFAULT
    }
}
