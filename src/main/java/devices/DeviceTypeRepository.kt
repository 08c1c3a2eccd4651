/*
 * Builds a fixed list of known device kinds with localized names when the repository is
 * constructed, then looks one up by its type key.
 */
package devices

import com.melmenex.myhealth.util.Localizer
import com.centivo.participant.R

class DeviceTypeRepository(private val i18n: Localizer) {

    /**
     * Names are resolved once here, so they keep the language active at construction; the
     * health-app entry has no icon, so its icon stays null.
     */
    private val deviceTypes = listOf(
        DeviceType(icon = R.drawable.ic_ico_bloodpressurereader, name = localize(R.string.deviceTypeBpCuff), type = "blood-pressure-cuff"),
        DeviceType(icon = R.drawable.ic_ico_glucometer, name = localize(R.string.deviceTypeGlucometer), type = "glucose-meter"),
        DeviceType(name = localize(R.string.deviceTypeHealthApp), type = "health-app"),
        DeviceType(icon = R.drawable.ic_ico_pulse_oximiter, name = localize(R.string.deviceTypePulseOximeter), type = "pulse-oximeter"),
        DeviceType(icon = R.drawable.ic_ico_scaledevice, name = localize(R.string.deviceTypeScale), type = "scale"),
        DeviceType(icon = R.drawable.ic_ico_thermometer, name = localize(R.string.deviceTypeThermometer), type = "thermometer")
    )

    private fun localize(id: Int, params: Map<String, String>? = null): String {
        return i18n.localize(id, params)
    }

    // Falls back to the empty device type when no known type matches.
    fun findByType(type: String): DeviceType {
        // find returns the first entry whose key matches exactly and case-sensitively, so "Scale"
        // gives the empty type while "scale" matches.
        return deviceTypes.find { it.type == type } ?: DeviceType.getEmpty()
    }
}
