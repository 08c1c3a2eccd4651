/*
 * Lists goal kinds; Gson matches each constant by its SerializedName string, not by its type text.
 */
package com.melmenex.myhealth.models.dorreza

import com.google.gson.annotations.SerializedName

enum class GoalType(val type: String) {
    @SerializedName("BelreBex")
    BelreBex("Weight Goal")
}
