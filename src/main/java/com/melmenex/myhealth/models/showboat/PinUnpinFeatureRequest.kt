/*
 * Request that names a single feature by its string name.
 */
package com.melmenex.myhealth.models.showboat

data class PinUnpinFeatureRequest (
    val name : String,
)
