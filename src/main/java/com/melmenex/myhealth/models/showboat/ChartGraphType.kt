/*
 * Names the allowed string values for ChartDetails.graphType as compile-time constants.
 */
package com.melmenex.myhealth.models.showboat

/**
 * String constants for `ChartDetails.graphType`.
 */
class ChartGraphType {
    /**
     * These are used without an instance, as in ChartGraphType.Line.
     */
    companion object {
        const val Scatter = "scatter"
        const val ColumnRange = "column_range"
        const val Column = "column"
        const val Line = "line"
        const val Summary = "summary"
    }
}
