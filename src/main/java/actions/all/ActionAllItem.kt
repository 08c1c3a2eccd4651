package actions.all

/**
 * Only name and the start date pair are required; care plan and end date may be absent.
 * Dates are preformatted text; end fields stay null when no end date is known.
 */
data class ActionAllItem(
    val carePlanName: String? = null,
    val endDate: String? = null,
    val endDateLabel: String? = null,
    val name: String,
    val startDate: String,
    val startDateLabel: String
) {

    companion object
}
