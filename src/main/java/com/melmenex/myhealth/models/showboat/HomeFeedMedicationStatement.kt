/*
 * Holds one home-feed medication entry: display name, dose value and unit, id, and an optional
 * thumbnail with its type.
 */
package com.melmenex.myhealth.models.showboat

data class HomeFeedMedicationStatement(
    val displayName: String,
    val dosesUnit: String,
    val doseValue: Double,
    val id: String,
    val thumbnail: String? = null,
    val thumbnailType: String? = null
)
