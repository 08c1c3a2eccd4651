/*
 * Declares one binding method that takes a Card and a NotificationListener.
 */
package app.homefeed

interface ItemBinder {
    fun bind(notification: Card, listener: NotificationListener)
}
