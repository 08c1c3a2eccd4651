/*
 * Wizard content with empty defaults: manufacturer, type, pages and an optional help subject.
 */
package app.wizard.model

data class Wizard(
    val manufacturer: String = "",
    val type: String = "",
    val pages: List<WizardPage> = emptyList(),
    val moreHelpSubject: String? = null
)
