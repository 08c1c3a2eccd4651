/*
 * Base type for summary payloads, extended by both the change data and the extremes data.
 */
package com.melmenex.myhealth.models.showboat

abstract class ChartSummaryData
