/*
 * One rule's label with whether the current password meets it.
 */
package passwordinput

data class PasswordRule(
    val label: String,
    val isValid: Boolean
)
