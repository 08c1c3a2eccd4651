/*
 * Provides three compile-time status strings, reachable without an instance through the companion
 * object.
 */
package com.melmenex.myhealth.models.showboat

class ReporterReportsStatus {
    companion object {
        const val PENDING = "PENDING"
        const val READY = "READY"
        const val FAILED = "FAILED"
    }
}
