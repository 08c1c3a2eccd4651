/*
 * Wraps a statement's UI data, which Gson maps to and from the JSON key "_ui".
 */
package com.melmenex.myhealth.models.caredb

import com.google.gson.annotations.SerializedName

data class MedicationStatement(
    @SerializedName("_ui") val ui: MedicationStatementUi
)
