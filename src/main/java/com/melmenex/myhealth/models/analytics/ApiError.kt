/*
 * Data class carrying a single Throwable as an EventData value.
 */
package com.melmenex.myhealth.models.analytics

data class ApiError constructor(val err:Throwable) : EventData
