package com.melmenex.myhealth.models.dorreza

import rc.c_2

/**
 * The property is named body, but its annotation carries "data"; being an ArrayList, it is
 * mutable.
 */
data class GoalsResponse(
    @field:c_2("data")
    val body: ArrayList<Goal>
)
