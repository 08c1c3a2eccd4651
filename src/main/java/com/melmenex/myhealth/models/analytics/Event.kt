/*
 * Base event that adds a log level, a message and an optional trace id to the envelope fields.
 */
package com.melmenex.myhealth.models.analytics

abstract class Event : EventProvider {
    abstract val level: String
    abstract val message: String
    abstract val traceId: String?
}
