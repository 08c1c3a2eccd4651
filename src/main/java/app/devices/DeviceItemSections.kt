/*
 * Turns a flat list of connection items into titled sections for the devices list.
 * buildSectionedItems splits out items of type "health-app" and groups the rest by typeName into
 * DeviceTypeItem.Type sections, ordered by typeName, with each section's items ordered by name.
 * The health apps are appended as one final section. mergeAdjacentDevices then rewrites sections
 * in place, collapsing an OAuth item and a BLE item that share a name into one OAuthAndBleItem; it
 * compares only neighbours, so it relies on equal names sitting together, as the name sort here
 * arranges.
 */
package app.devices

import app.connection.ConnectionItem
import app.connection.DeviceTypeItem

fun isAppItem(item: ConnectionItem): Boolean {
    return item is ConnectionItem.BleItem
}

fun isDeviceItem(item: ConnectionItem): Boolean {
    return item is ConnectionItem.OAuthItem
}

/**
 * True when one item is an OAuthItem and the other a BleItem; two items of the same kind never
 * form a pair.
 */
fun isDeviceAppPair(item1: ConnectionItem, item2: ConnectionItem): Boolean {
    return (isDeviceItem(item1) && isAppItem(item2)) || (isAppItem(item1) && isDeviceItem(item2))
}

fun mergeAdjacentDevices(types: List<DeviceTypeItem>) {
    for (dt in types) {
        when (dt) {
            is DeviceTypeItem.Type -> {
                // Search for duplicates
                val dups = arrayListOf<ConnectionItem>()
                // Works on a copy so the list can be edited while dt.items keeps the original
                // order for the neighbour checks below.
                val typeItems = ArrayList(dt.items)
                for ((i, item) in typeItems.withIndex()) {
                    if (i > 0) {
                        val prev = dt.items[i - 1]
                        // Only the later item of a matching pair is recorded; for [OAuth "Scale",
                        // Ble "Scale"] dups holds the Ble item at index 1.
                        if (item.name == prev.name && isDeviceAppPair(item, prev)) {
                            dups.add(item)
                        }
                    }
                }

                // Replace any dups with combo item
                for (dup in dups) {
                    // Indices are looked up again because each earlier merge removes an element
                    // and shifts the later ones down by one.
                    val index = typeItems.indexOf(dup)
                    val prev = typeItems[index - 1]

                    val deviceItem = if (dup is ConnectionItem.OAuthItem) {
                        dup
                    } else if (prev is ConnectionItem.OAuthItem) {
                        prev
                    } else {
                        null
                    }
                    if (deviceItem != null) {
                        // The combined item takes all its fields from the OAuth side and replaces
                        // the earlier slot, so the example becomes [OAuthAndBleItem "Scale"].
                        typeItems[index - 1] = ConnectionItem.OAuthAndBleItem(
                            icon = deviceItem.icon,
                            logoUrl = deviceItem.logoUrl,
                            manufacturer = deviceItem.manufacturer,
                            name = deviceItem.name,
                            oauthName = deviceItem.oauthName,
                            showChevron = deviceItem.showChevron,
                            type = deviceItem.type,
                            typeName = deviceItem.typeName
                        )

                        typeItems.removeAt(index)
                    }
                }
                dt.items = typeItems
            }
            else -> {}
        }
    }
}

fun buildSectionedItems(
    allItems: List<ConnectionItem>,
    healthAppsLabel: String
): List<DeviceTypeItem> {
    val healthApps = arrayListOf<ConnectionItem>()
    for (item in allItems) {
        if (item.type == "health-app") {
            healthApps.add(item)
        }
    }

    val devices = arrayListOf<ConnectionItem>()
    for (item in allItems) {
        if (item.type != "health-app") {
            devices.add(item)
        }
    }

    val sortedDevices = devices.sortedWith { a, b -> compareValues(a.typeName, b.typeName) }

    val types = arrayListOf<DeviceTypeItem>()
    var typeItem = DeviceTypeItem.Type()
    var items = arrayListOf<ConnectionItem>()
    for (item in sortedDevices) {
        if (item.typeName == typeItem.name) {
            items.add(item)
        } else {
            // Complete previous type
            if (typeItem.name.isNotEmpty()) {
                val sortedItems = items.sortedWith { a, b -> compareValues(a.name, b.name) }
                typeItem.items = sortedItems
                types.add(typeItem)
            }

            typeItem = DeviceTypeItem.Type(name = item.typeName, icon = item.icon)
            items.clear()
            items.add(item)
        }
    }

    if (typeItem.name.isNotEmpty()) {
        val sortedItems = items.sortedWith { a, b -> compareValues(a.name, b.name) }
        typeItem.items = sortedItems
        types.add(typeItem)
    }

    // Add health apps
    if (healthApps.isNotEmpty()) {
        types.add(
            DeviceTypeItem.Type(
                name = healthAppsLabel,
                items = healthApps.sortedWith { a, b -> compareValues(a.name, b.name) })
        )
    }

    return types
}
