/*
 * Shared values in a companion object: a phone-number regex, two ordered lists of days, and a Play
 * Store link builder.
 */
package com.melmenex.myhealth.util

import org.threeten.bp.DayOfWeek
import java.util.regex.Pattern

class AppConstants {
    companion object {
        /**
         * Matches ten digits as 3-3-4, with optional parentheses around the first group and an
         * optional dash, dot or space between groups, e.g. 555-123-4567 or 5551234567.
         */
        val phonePattern: Pattern = Pattern.compile("\\b(\\(?\\d{3}\\)?[-. ]?\\d{3}[-. ]?\\d{4})\\b")

        /**
         * Weeks start on Sunday here.
         */
        val weekdays = listOf(DayOfWeek.SUNDAY, DayOfWeek.MONDAY, DayOfWeek.TUESDAY,
                DayOfWeek.WEDNESDAY, DayOfWeek.THURSDAY, DayOfWeek.FRIDAY, DayOfWeek.SATURDAY)
        val businessDays = listOf(DayOfWeek.MONDAY, DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY,
                DayOfWeek.THURSDAY, DayOfWeek.FRIDAY)

        fun getAppStoreUrl(appId: String): String {
            return "https://play.google.com/store/apps/details?id=${appId}"
        }
    }
}
