/*
 * Immutable value for one to-do entry, with its text, due time and ID all kept as strings.
 */
package com.melmenex.myhealth.models.showboat

data class HomeFeedTodo(
    val dueTime: String,
    val text: String,
    val todoId: String,
)
