/*
 * Holds one reporter report's path, individual id, local storage and optional status, null by
 * default.
 */
package com.melmenex.myhealth.models.showboat

data class ReporterReport(
    val fullPath: String,
    val individualId: String,
    val localStorage: ReporterLocalStorage,
    val status: String? = null,
)
