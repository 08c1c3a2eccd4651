/*
 * Contract for pairing a Notification2 with a LogSink; implementations decide what binding does.
 */
package app.logging

interface Binder {
    fun bind(notification: Notification2, logSink: LogSink)
}
