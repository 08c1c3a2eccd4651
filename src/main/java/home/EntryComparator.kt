/*
 * Orders home feed shortcut items alphabetically by title using compareValues, so null titles sort
 * first.
 */
package home

import app.homefeed.HomeFeedItemShortcutsItem
import java.util.Comparator

class EntryComparator : Comparator<HomeFeedItemShortcutsItem> {

    override fun compare(o1: HomeFeedItemShortcutsItem, o2: HomeFeedItemShortcutsItem) = compareValues(o1.title, o2.title)
}
