/*
 * Models the two kinds of row a chart history list can hold: a Reading with its display fields, or
 * a Heading carrying only text.
 */
package chart.history

sealed class ChartItem {

    companion object

    /**
     * Every field has a default, so a Reading can be built from any subset of values.
     */
    data class Reading(
            val color: String? = null,
            val context: String? = null,
            val day: String = "",
            val diastolic: String? = null,
            val diastolicColor: String? = null,
            val diastolicLabel: String? = null,
            val readingIndex: Int = 0,
            val systolic: String? = null,
            val systolicColor: String? = null,
            val systolicLabel: String? = null,
            val time: String = "",
            val unit: String? = null,
            val value: String? = null
    ) : ChartItem()

    data class Heading(val text: String) : ChartItem()
}
