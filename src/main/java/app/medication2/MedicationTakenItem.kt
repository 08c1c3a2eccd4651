/*
 * Holds one taken-medication row: positive flag, status text and timestamp.
 */
package app.medication2

data class MedicationTakenItem(
    val isPositive: Boolean = false,
    val status: String = "",
    val timestamp: String = ""
)
