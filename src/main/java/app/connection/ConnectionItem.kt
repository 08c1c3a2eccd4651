package app.connection

import androidx.annotation.DrawableRes

/**
 * One row of the device lists (connected devices and connect-a-device). type is the device type
 * key ("scale", "health-app", ...), typeName its display name, which names the row's section.
 */
sealed class ConnectionItem {
    @get:DrawableRes
    abstract val icon: Int?
    abstract val logoUrl: String?
    abstract val name: String
    abstract val manufacturer: String
    abstract val showChevron: Boolean
    abstract val type: String
    abstract val typeName: String

    /** A Bluetooth device, paired on this phone. */
    data class BleItem(
        val address: String = "",
        override val icon: Int? = null,
        val id: String = "",
        val idLabel: String = "",
        val isDevice: Boolean = false,
        val lastSync: String = "",
        val lastSyncLabel: String = "",
        override val logoUrl: String? = null,
        override val manufacturer: String = "",
        override val name: String = "",
        override val showChevron: Boolean = false,
        override val type: String = "",
        override val typeName: String = ""
    ) : ConnectionItem()

    /** A cellular (LTE) device mapped to the individual by the service; id is its map id. */
    data class LteItem(
        val id: String = "",
        override val icon: Int? = null,
        val idLabel: String = "",
        val isDevice: Boolean = false,
        val lastSync: String = "",
        val lastSyncLabel: String = "",
        override val logoUrl: String? = null,
        override val manufacturer: String = "",
        override val name: String = "",
        override val showChevron: Boolean = false,
        override val type: String = "",
        override val typeName: String = ""
    ) : ConnectionItem()

    /** A health app or device account linked through OAuth; oauthName is its OAuth type name. */
    data class OAuthItem(
        val error: String? = null,
        override val icon: Int? = null,
        val lastSync: String = "",
        val lastSyncLabel: String = "",
        override val logoUrl: String? = null,
        override val manufacturer: String = "",
        override val name: String = "",
        val oauthName: String = "",
        override val showChevron: Boolean = true,
        override val type: String = "",
        override val typeName: String = ""
    ) : ConnectionItem()

    /** A device offered both through OAuth and over Bluetooth, shown as one row. */
    data class OAuthAndBleItem(
        override val icon: Int? = null,
        override val logoUrl: String? = null,
        override val manufacturer: String = "",
        override val name: String = "",
        val oauthName: String = "",
        override val showChevron: Boolean = true,
        override val type: String = "",
        override val typeName: String = ""
    ) : ConnectionItem()
}
