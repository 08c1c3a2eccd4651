/*
 * Outer-list row model: either a plain text message, or a device type with an optional icon
 * resource, a name and its connection items.
 */
package app.connection

import androidx.annotation.DrawableRes

sealed class DeviceTypeItem {

    companion object

    data class Text(val message: String) : DeviceTypeItem()

    data class Type(
        @DrawableRes val icon: Int? = null,
        var items: List<ConnectionItem> = emptyList(),
        val name: String = ""
    ) : DeviceTypeItem()
}
