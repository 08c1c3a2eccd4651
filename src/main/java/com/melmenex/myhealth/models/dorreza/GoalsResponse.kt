/*
 * Gson fills body from the JSON field named data, a list of goals.
 */
package com.melmenex.myhealth.models.dorreza

import com.google.gson.annotations.SerializedName

data class GoalsResponse(
    @field:SerializedName("data")
    val body: ArrayList<Goal>
)
