/*
 * Wraps one IndividualAttributes instance as the only property of an immutable value.
 */
package com.melmenex.myhealth.models.showboat

data class Individual(
    val attributes: IndividualAttributes,
)
