/*
 * Holds a device id, device type, individual id and organization id. Its companion object turns
 * device model strings into the device type strings this class stores.
 */
package com.melmenex.myhealth.models.integrator.ltemaps

data class SmartMeterMapPost(
    val deviceId: String? = null,
    val deviceType: String? = null,
    val individualId: String = "",
    val organizationId: String? = null
) {
    companion object DeviceType {
        const val BP_CUFF = "sphygmomanometer"
        const val GLUCOMETER = "glucometer"
        const val PULSE_OXIMETER = "pulsox"
        const val SCAlE = "scale"

        /**
         * Maps only four model strings, for example "glucose-meter" to "glucometer". Both null and
         * any other string return null, so callers must handle a missing device type.
         */
        fun deviceModelTypeToSmartMeterDeviceType(deviceModelType: String?): String? {
            if (deviceModelType == null) return null
            return when (deviceModelType) {
                "blood-pressure-cuff" -> {
                    BP_CUFF
                }

                "glucose-meter" -> {
                    GLUCOMETER
                }

                "pulse-oximeter" -> {
                    PULSE_OXIMETER
                }

                "scale" -> {
                    SCAlE
                }

                else -> {
                    return null
                }
            }
        }
    }
}
