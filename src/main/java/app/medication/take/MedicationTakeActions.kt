/*
 * Presenter-side operations the take dialog calls from its buttons, time input and showDialog.
 */
package app.medication.take

import org.threeten.bp.LocalTime

interface MedicationTakeActions {
    fun takeNow()
    fun takeOnTime()
    fun chooseTime()
    fun cancel()
    fun attach(view: MedicationTakeView, time: LocalTime?)
    fun submit()
    fun setSelectedTime(time: LocalTime)
}
