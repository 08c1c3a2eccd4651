package app.todo

/**
 * One to-do row. dueDate is preformatted text; isLoading is set while a done change is being saved.
 */
data class TodoItem(
    val id: String = "",
    val text: String,
    val done: Boolean = false,
    val isPastDue: Boolean = false,
    val notes: String? = null,
    val dueDate: String? = null,
    val carePlanName: String? = null,
    val providerNotes: String = ""
) {
    var isLoading: Boolean = false
}
