/*
 * A closed set of analytics event types: two carry only a message string, while Item describes one
 * listed food entry with optional nutrition, id and display fields.
 */
package events

sealed class AnalyticsEvent {
    data class SearchAll(val message: String): AnalyticsEvent()
    data class Attribution(val message: String): AnalyticsEvent()
    /**
     * Only name is required; itemId defaults to an empty string, and selected is the only mutable
     * property.
     */
    data class Item(
        val brand: String? = null,
        val calories: String? = null,
        val favoriteId: String? = null,
        val itemId: String = "",
        val logId: String? = null,
        val mealId: String? = null,
        private val mealPlanId: String? = null,
        val name: String,
        var selected: Boolean? = null,
        val servingSize: String? = null,
        val showChevron: Boolean = false,
        val thumbnailUrl: String? = null,
        val time: String? = null
    ): AnalyticsEvent()
}
