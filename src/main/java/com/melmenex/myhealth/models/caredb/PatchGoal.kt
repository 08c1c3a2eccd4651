package com.melmenex.myhealth.models.caredb

/**
Patch goal only allows description of goal to be changed.
 */
data class PatchGoal(
    val description: String
)
