/*
 * Wraps the minimum version set, which must be supplied because it has no default.
 */
package com.melmenex.myhealth.models.showboat

data class UpgradeArgs(
    val minimumVersions: UpgradeMinimumVersions
)
