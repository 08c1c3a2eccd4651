package com.melmenex.myhealth.models.caredb

import com.google.gson.annotations.SerializedName

/**
 * ui carries the SerializedName annotation with "_ui" on its backing field, and both properties are required.
 */
data class MedicationStatementPost(
    val individualId: String,
    @field:SerializedName("_ui") val ui: MedicationStatementUiPost,
)
