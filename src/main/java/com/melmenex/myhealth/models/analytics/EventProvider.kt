/*
 * Envelope fields that every event carries: app, company, flavor, league, timestamp and version.
 */
package com.melmenex.myhealth.models.analytics

interface EventProvider {
    val app: String
    val company : String
    val flavor: String
    val league: String
    val timestamp: String
    val version: String
}
