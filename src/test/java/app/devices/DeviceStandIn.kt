package app.devices

import app.careplan.careSeed
import app.connection.ConnectionItem
import app.connection.DevicePresenter
import app.connection.DeviceTypeItem
import app.ui.list.ItemBinder
import com.google.gson.JsonArray
import com.google.gson.JsonParser

/** The default seed (device catalogue, OAuth types, reporting LTE devices, no connections yet) with these collections added. */
fun deviceSeed(collections: String = "{}") = careSeed(JsonParser.parseString(collections).asJsonObject.apply {
    if (!has("integrator/oauth-connections")) add("integrator/oauth-connections", JsonArray()) }.toString())

/** Every row a device list presenter binds, with its (type, item) position. */
fun DevicePresenter.rows(): List<Triple<Int, Int, ConnectionItem>> {
    val rows = mutableListOf<Triple<Int, Int, ConnectionItem>>()
    for (type in 0 until getTypeCount()) {
        for (index in 0 until getItemCount(type)) {
            var bound: ConnectionItem? = null
            bindDeviceItem(object : ItemBinder<ConnectionItem> { override fun setItem(item: ConnectionItem) { bound = item } }, type, index)
            bound?.let { rows += Triple(type, index, it) }
        }
    }
    return rows
}

/** The section titles a device list presenter binds. */
fun DevicePresenter.sections(): List<String> = (0 until getTypeCount()).mapNotNull { type ->
    var bound: DeviceTypeItem? = null
    bindTypeItem(object : ItemBinder<DeviceTypeItem> { override fun setItem(item: DeviceTypeItem) { bound = item } }, type)
    (bound as? DeviceTypeItem.Type)?.name
}
