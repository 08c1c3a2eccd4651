package com.melmenex.myhealth.models.showboat

/**
 * Keeps four minimum version strings, one per platform and app pairing, each defaulting to empty.
 */
data class UpgradeMinimumVersions(
    val androidCare: String = "",
    val androidMelmenex: String = "",
    val iosCare: String = "",
    val iosMelmenex: String = "",
)
