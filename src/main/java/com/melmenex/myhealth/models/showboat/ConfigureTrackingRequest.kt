/*
 * Pairs an individual id with a mutable list of strings; the request keeps the list reference, so
 * later edits to that list show in the request.
 */
package com.melmenex.myhealth.models.showboat

data class ConfigureTrackingRequest (val individualId: String, val values : MutableList<String>)
