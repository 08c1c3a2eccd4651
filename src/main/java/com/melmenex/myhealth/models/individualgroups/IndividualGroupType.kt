/*
 * Group types, each paired with the lowercase string value used for it.
 */
package com.melmenex.myhealth.models.individualgroups

enum class IndividualGroupType(val value: String) {
    PROVIDER_ONLY("provider_only"),
    REGULAR("regular")
}
