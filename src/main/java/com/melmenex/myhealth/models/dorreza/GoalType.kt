package com.melmenex.myhealth.models.dorreza

import rc.c_2

enum class GoalType(val type: String) {
    /**
     * The annotation string matches the constant name, while type holds different, longer text.
     */
    @c_2("BelreBex")
    BelreBex("Weight Goal")
}
