/*
 * Display operations the presenter uses to drive the take dialog: mark choice buttons selected,
 * toggle the time input and text, show times, deliver the result.
 */
package app.medication.take

import com.melmenex.myhealth.ui.base.InternalNameProvider
import org.threeten.bp.LocalTime

interface MedicationTakeView : InternalNameProvider {
    fun deliverResult(time: LocalTime?)
    fun showTime(time: LocalTime)
    fun setTimeInputEnabled(enabled: Boolean)
    fun setTakeNowSelected(selected: Boolean)
    fun setSetTimeSelected(selected: Boolean)
    fun showTimeText(timeStr: String)
    fun close()
    fun setOnTimeSelected(selected: Boolean)
    fun setTimeLabelVisible(visible: Boolean)
    fun setOnTimeButtonVisible(visible: Boolean)
}
