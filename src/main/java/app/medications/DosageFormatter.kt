/*
 * Turns a medication's dose value and unit into display text, either alone or as "name (dose)";
 * the UI-model variants pass on a MedicationStatementUi's fields.
 */
package app.medications

import com.melmenex.myhealth.models.caredb.MedicationStatementUi
import com.melmenex.myhealth.util.formatDecimal

fun formatDosage(doseValue: Double, doseUnit: String): String {
  val text = StringBuilder("")
  val unknowns = listOf("", "Unknown")
  when {
    // A dose of zero or below gives an empty string, so formatNameAndDosage returns the bare name;
    // an empty or "Unknown" unit is left off.
    doseValue > 0.0 -> {
      text.append(doseValue.formatDecimal())
      if (!unknowns.contains(doseUnit)) {
        text.append(" $doseUnit")
      }
    }
  }
  return text.toString()
}

fun formatUiDosage(ui: MedicationStatementUi): String {
  return formatDosage(ui.doseValue, ui.doseUnit)
}

fun formatUiNameAndDosage(ui: MedicationStatementUi): String {
  return formatNameAndDosage(ui.displayName, ui.doseValue, ui.doseUnit)
}

fun formatNameAndDosage(displayName: String, doseValue: Double, doseUnit: String): String {
  val text = StringBuilder(displayName)
  val dosage = formatDosage(doseValue, doseUnit)
  if (dosage.isNotEmpty()) {
    text.append(" ($dosage)")
  }
  return text.toString()
}
