/*
 * Groups the string codes for chart time spans, from a single day up to a year, plus a custom
 * span.
 */
package com.melmenex.myhealth.models.showboat

class ChartScopeValue {
    companion object {
        const val Day = "day"
        const val Custom = "custom"
        const val Week = "week"
        const val Month = "month"
        const val ThreeMonths = "3months"
        const val Year = "year"
        const val ThirtyDays = "30days"
    }
}
