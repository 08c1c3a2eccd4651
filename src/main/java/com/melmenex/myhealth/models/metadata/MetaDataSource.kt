/*
 * Holds one source record; summaryTables defaults to false when not passed to the constructor.
 */
package com.melmenex.myhealth.models.metadata

data class MetaDataSource(val createdAt: String, val individualId: String, val type: String, val summaryTables: Boolean = false, val seriesId: String, val sources: List<String>)
