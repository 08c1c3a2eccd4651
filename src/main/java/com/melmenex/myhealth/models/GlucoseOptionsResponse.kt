/*
 * Top-level response body that wraps a single Data resource.
 */
package com.melmenex.myhealth.models

data class GlucoseOptionsResponse(
    val data: Data
)
