/*
 * Holds an observation value and its unit, both optional strings.
 */
package com.melmenex.myhealth.models.caredb

data class OrgObservationsValue(
    val value: String? = null,
    val unit: String? = null
)
