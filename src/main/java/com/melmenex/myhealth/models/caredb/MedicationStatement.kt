package com.melmenex.myhealth.models.caredb

import rc.c_2

/**
 * Has one required property, ui, with no default value.
 */
data class MedicationStatement(
    @c_2("_ui") val ui: MedicationStatementUi
)
