package actions.all

/**
 * Dates are preformatted text; end fields stay null when no end date is known.
 */
data class ActionAllItem(
    val carePlanName: String? = null,
    val endDate: String? = null,
    val endDateLabel: String? = null,
    val name: String,
    val startDate: String,
    val startDateLabel: String
)
