/*
 * Pairs a validity flag with a string value.
 */
package passwordinput

data class PasswordValidationResult(
    val isValid: Boolean,
    val value: String
)
