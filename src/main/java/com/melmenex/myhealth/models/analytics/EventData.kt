/*
 * Marker type for the data that analytics events carry, and it declares no members.
 */
package com.melmenex.myhealth.models.analytics

interface EventData {}
