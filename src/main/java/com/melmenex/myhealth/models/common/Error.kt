/*
 * One API error entry; status defaults to "500" and detail to empty.
 */
package com.melmenex.myhealth.models.common

data class Error(
    public val status: String = "500",
    public val detail: String = "",
    public val code: String,
    public val meta: ErrorMeta? = null
)
