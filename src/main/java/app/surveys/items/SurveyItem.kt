package app.surveys.items

/**
 * One survey row. actionExpanded marks a survey already started (its button reads "Continue");
 * retakeable is false for a completed survey whose profile can't be taken again, which hides the
 * button.
 */
data class SurveyItem(
    val actionExpanded: Boolean,
    val actionText: String,
    val retakeable: Boolean,
    val description: String?,
    val program: String?,
    val title: String
)
