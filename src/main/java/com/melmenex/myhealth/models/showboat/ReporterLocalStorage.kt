/*
 * Holds a last-activity value and a user JSON object. Both are optional and default to null.
 */
package com.melmenex.myhealth.models.showboat

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class ReporterLocalStorage(
    @SerializedName("lastActivity") val lastActivity: Long? = null,
    val user: JsonObject? = null
)
