/*
 * Groups quick-add entries under an optional title that defaults to null.
 */
package com.melmenex.myhealth.models.showboat

data class QuickAddTypeSection(
    val title: String? = null,
    val types: List<QuickAddType>
)
