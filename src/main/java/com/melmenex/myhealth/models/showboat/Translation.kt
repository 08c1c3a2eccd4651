/*
 * Groups translated option lists and strings by key; either map may be null.
 */
package com.melmenex.myhealth.models.showboat

import com.melmenex.myhealth.models.common.Option

data class Translation(
    val options: Map<String, List<Option>>? = null,
    val strings: Map<String, String>? = null,
)
