/*
 * Numbers the seven weekdays as integer constants.
 */
package com.melmenex.myhealth.models.caredb

class ActionDayValue {
    companion object {
        /**
         * Sunday is 1, Monday 2 and Saturday 7.
         */
        const val Sunday = 1
        const val Monday = 2
        const val Tuesday = 3
        const val Wednesday = 4
        const val Thursday = 5
        const val Friday = 6
        const val Saturday = 7
    }
}
