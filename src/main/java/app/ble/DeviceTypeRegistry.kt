/*
 * Maps advertised device names to a fixed catalogue of device types. A name lookup goes through an
 * explicit table that turns each name into a manufacturer and type pair, then takes the first
 * catalogue entry with that pair. Because of this, names missing from an entry's
 * officialDeviceNames can still resolve to it.
 */
package app.ble

class DeviceTypeRegistry {

    /**
     * Order matters: findByManufacturerAndType returns the first match. One entry lists no names,
     * so getSupportedTypes hides it, yet a name lookup can still reach it.
     */
    private val knownTypes = listOf(
        BleDeviceType("A&D Medical",
            listOf("UA-651BLE"),
            "blood-pressure-cuff"),
        BleDeviceType("Indie Health",
            listOf("IH-51-1490-BT",
                "51-1490-BT"),
            "blood-pressure-cuff"),
        BleDeviceType("Omron",
            listOf("BP7250"),
            "blood-pressure-cuff"),
        BleDeviceType("Contour Next One",
            listOf("7830H", "7830-"),
            "glucose-meter"),
        BleDeviceType("Indie Health",
            listOf(),
            "glucose-meter"),
        BleDeviceType("Indie Health",
            listOf("MD300CI218"),
            "pulse-oximeter"),
        BleDeviceType("Indie Health",
            listOf("IH 51-102",
                "51-102"),
            "scale"),
        BleDeviceType("Omron",
            listOf("HN-290T"),
            "scale"),
        BleDeviceType("Indie Health",
            listOf("TS42B"),
            "thermometer")
    )

    fun getSupportedTypes(): List<BleDeviceType> {
        return knownTypes.filter { it.officialDeviceNames.isNotEmpty() }
    }

    fun findByDeviceName(name: String): BleDeviceType {
        // Only surrounding whitespace is forgiven. The trimmed name must equal a key exactly, case
        // included, and any other name yields the shared empty type with all fields blank.
        return when (name.trim()) {
            "MD300CI218" -> findByManufacturerAndType("Indie Health", "pulse-oximeter")
            "HEM-9200T" -> findByManufacturerAndType("Omron", "blood-pressure-cuff")
            "HEM-9210T" -> findByManufacturerAndType("Omron", "blood-pressure-cuff")
            "TS42B" -> findByManufacturerAndType("Indie Health", "thermometer")
            "BP7000" -> findByManufacturerAndType("Omron", "blood-pressure-cuff")
            "BP7250" -> findByManufacturerAndType("Omron", "blood-pressure-cuff")
            "IH 51-102" -> findByManufacturerAndType("Indie Health", "scale")
            "Oh'Care Lite" -> findByManufacturerAndType("Indie Health", "glucose-meter")
            "HN-290T" -> findByManufacturerAndType("Omron", "scale")
            "51-102" -> findByManufacturerAndType("Indie Health", "scale")
            "51-1490-BT" -> findByManufacturerAndType("Indie Health", "blood-pressure-cuff")
            "UA-651BLE" -> findByManufacturerAndType("A&D Medical", "blood-pressure-cuff")
            "7830-" -> findByManufacturerAndType("Contour Next One", "glucose-meter")
            "7830H" -> findByManufacturerAndType("Contour Next One", "glucose-meter")
            "IH-51-1490-BT" -> findByManufacturerAndType("Indie Health", "blood-pressure-cuff")
            else -> BleDeviceType.getEmpty()
        }
    }

    fun findByManufacturerAndType(manufacturer: String, type: String): BleDeviceType {
        // Falls back to the shared empty instance rather than null, so callers detect a miss by
        // comparing with it or by checking for blank fields.
        return knownTypes.firstOrNull { it.manufacturer == manufacturer && it.type == type }
            ?: BleDeviceType.getEmpty()
    }

    companion object {

    }
}
