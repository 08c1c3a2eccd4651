/*
 * Names a neighbouring range by its label and start, both defaulting to empty.
 */
package com.melmenex.myhealth.models.showboat

data class ChartReadingsMetaRecord(
    val rangeLabel: String = "",
    val start: String = ""
)
