/*
 * Adds binding a list of occasions, with a selected index, to reading results.
 */
package app.devices.view

import app.occasion.OccasionItem
import app.ui.list.ItemBinder

interface PageReadingListener : ReadingListener {
    fun bindOccasion(
        categories: ItemBinder<OccasionItem>,
        selected: Int
    )
}
