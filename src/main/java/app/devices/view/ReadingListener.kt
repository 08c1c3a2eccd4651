/*
 * Receives a reading type, a binder for analytics events and a result count.
 */
package app.devices.view

import app.ui.list.ItemBinder
import events.AnalyticsEvent

interface ReadingListener {
    fun showResults(
        readingType: String,
        adapter: ItemBinder<AnalyticsEvent>,
        resultsItems: Int
    )
}
