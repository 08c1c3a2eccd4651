package com.melmenex.myhealth.models.caredb

import rc.c_2

/**
 * ui carries the c_2 annotation with "_ui" on its backing field, and both properties are required.
 */
data class MedicationStatementPost(
    val individualId: String,
    @field:c_2("_ui") val ui: MedicationStatementUiPost,
)
