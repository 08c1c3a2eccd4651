/*
 * Destination for tagged log output at several levels, plus crash messages and a span named for a
 * navigation target.
 */
package app.logging

import navigation.Navigator

interface LogSink {
    fun logMessage(tag: String, message: String)
    fun logCrash(message: String)
    fun logTrace(tag: String, message: String)
    fun logWarning(tag: String, message: String)
    fun logDebug(tag: String, message: String)
    fun logEvent(tag: String, message: String)
    fun logWithSpan(name: String, target: Navigator.NavigationTarget)
}
