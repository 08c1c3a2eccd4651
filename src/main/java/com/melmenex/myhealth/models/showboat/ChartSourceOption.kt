/*
 * One chart source choice; the owner-preference flag stays null unless it is given.
 */
package com.melmenex.myhealth.models.showboat

data class ChartSourceOption(
    val label: String,
    val value: String,
    val ownerPreferredSource: Boolean? = null,
)
