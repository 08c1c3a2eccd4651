/*
 * Defines seven lowercase weekday name strings as compile-time constants.
 */
package com.melmenex.myhealth.models.caredb

class ActionDayName {
    companion object {
        /**
         * Sunday comes first, matching ActionDayValue.Sunday being 1.
         */
        const val Sunday = "sunday"
        const val Monday = "monday"
        const val Tuesday = "tuesday"
        const val Wednesday = "wednesday"
        const val Thursday = "thursday"
        const val Friday = "friday"
        const val Saturday = "saturday"
    }
}
