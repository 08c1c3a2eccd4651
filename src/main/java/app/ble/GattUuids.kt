/*
 * Converts between 16-bit Bluetooth short codes, full 128-bit UUIDs built on the Bluetooth base
 * UUID, and readable characteristic names. A name maps to a UUID through the reverse table and
 * then shortToUuid, while extractShort goes the other way and falls back to raw text when no name
 * is known.
 */
package app.ble

import java.util.UUID

class GattUuids {
    companion object {
        private val shortNames = hashMapOf(
            "2902" to "DescriptorClientConfig",
            "2a08" to "DateTime",
            "2a18" to "GlucoseMeasurement",
            "2a19" to "BatteryLevel",
            "2a24" to "ModelNumber",
            "2a29" to "DeviceInfo",
            "2a2b" to "CurrentTime",
            "2a34" to "GlucoseMeasurementContext",
            "2a35" to "BloodPressureMeasurement",
            "2a49" to "BloodPressureFeature",
            "2a51" to "GlucoseFeature",
            "2a52" to "RecordAccessControlPoint",
            "2a5e" to "PLXMeasurement",
            "2a1c" to "TemperatureMeasurement",
            "2a9d" to "WeightMeasurement",
            "2a9e" to "WeightFeature",
        )

        private val reverseNames = shortNames.entries.map { it.value to it.key }.toMap()

        fun nameToUuid(name: String): UUID {
            // Throws for any name missing from the table, so a misspelt name fails the first time
            // it is used.
            return reverseNames[name]?.run { shortToUuid(this) } ?: throw IllegalStateException("")
        }

        fun shortToUuid(shortString: String): UUID {
            return UUID.fromString("0000$shortString-0000-1000-8000-00805f9b34fb")
        }

        fun extractShort(uuid: UUID): String {
            val value = uuid.toString()
            return if (value.endsWith("-0000-1000-8000-00805f9b34fb")) {
                // Characters 4 to 7 hold the short code, so 00002a19-… gives "2a19" and then
                // "BatteryLevel"; a code without a name comes back as hex, and a UUID not on the
                // base comes back in full.
                val key = value.subSequence(4, 8).toString()
                shortNames[key] ?: key
            } else
                value
        }
    }
}
