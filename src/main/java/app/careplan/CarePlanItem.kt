package app.careplan

/**
 * One care plan row. The counts are preformatted ("(3)", or "" for none); the row view reads the
 * creator, date and goal under the names it shows them by.
 */
data class CarePlanItem(
    val id: String = "",
    val name: String,
    val localizedLabel: String = "",
    val goal: String = "",
    val provider: String = "",
    val createdDate: String = "",
    val drugCount: String = "",
    val actionCount: String = "",
    val todoCount: String = ""
) {
    val createdBy: String get() = provider
    val createdOn: String get() = createdDate
    val goalTitle: String get() = localizedLabel
    val goalText: String get() = goal
    val actionsCount: String get() = actionCount
    val medicationsCount: String get() = drugCount
    val todosCount: String get() = todoCount
}
