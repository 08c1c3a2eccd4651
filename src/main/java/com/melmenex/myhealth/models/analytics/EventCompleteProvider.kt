/*
 * Combines envelope and detail fields so that one object can build whole events.
 */
package com.melmenex.myhealth.models.analytics

interface EventCompleteProvider : EventProvider, EventDetailsProvider {
}
