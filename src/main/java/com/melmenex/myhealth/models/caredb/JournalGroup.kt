/*
 * Names a journal group and its share level, with fixed string ids for the meal, exercise, note
 * and gratitude groups.
 */
package com.melmenex.myhealth.models.caredb

data class JournalGroup(
    val name: String,
    val shareLevel: String,
) {
    companion object {
        const val ID_MEAL = "1"
        const val ID_EXERCISE = "2"
        const val ID_NOTE = "3"
        const val ID_GRATITUDE = "5"
    }
}
