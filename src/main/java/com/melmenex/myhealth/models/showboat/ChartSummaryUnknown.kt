/*
 * Holds a ChartSummaryData and its type string as a concrete ChartSummary subclass that adds no
 * members of its own.
 */
package com.melmenex.myhealth.models.showboat

data class ChartSummaryUnknown(override val data: ChartSummaryData, override val type: String) :
    ChartSummary()
