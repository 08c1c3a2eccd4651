/*
 * Holds compile-time string constants in a companion object, so code reads them as
 * Manufacturer.NAME_BODY_TRACE without creating an instance.
 */
package com.melmenex.myhealth.models.showboat

class Manufacturer {
    companion object {
        /**
         * Lowercase NAME_ keys exist only for BodyTrace and Smart Meter, while Fitbit and Garmin
         * have display names alone.
         */
        const val NAME_BODY_TRACE = "bodytrace"
        const val NAME_SMART_METER = "smartmeter"
        const val DISPLAY_NAME_BODY_TRACE = "BodyTrace"
        const val DISPLAY_NAME_FITBIT = "Fitbit"
        const val DISPLAY_NAME_GARMIN = "Garmin"
        const val DISPLAY_NAME_SMART_METER = "Smart Meter"
    }
}
