/*
 * Models a feed notification as a sealed type with two data classes, Generic and Learning, that
 * have the same fields. NotificationItemView checks which subtype it gets to choose how to bind
 * it.
 */
package app.homefeed

import navigation.Navigator

sealed class NotificationItem {

    /**
     * Every field has a default (empty string, zero or null), so a no-argument instance is valid.
     * A null detailsTarget or an empty seeDetailsLabel hides the details button.
     */
    data class Generic(
        val id: String = "",
        val type: String = "",
        val count: Int = 0,
        val timestamp: String = "",
        val title: String = "",
        val message: String = "",
        val dismissLabel: String = "",
        val seeDetailsLabel: String = "",
        val detailsTarget: Navigator.NavigationTarget? = null
    ): NotificationItem()

    data class Learning(
        val id: String = "",
        val type: String = "",
        val count: Int = 0,
        val timestamp: String = "",
        val title: String = "",
        val message: String = "",
        val dismissLabel: String = "",
        val seeDetailsLabel: String = "",
        val detailsTarget: Navigator.NavigationTarget? = null
    ): NotificationItem()

    companion object

}
