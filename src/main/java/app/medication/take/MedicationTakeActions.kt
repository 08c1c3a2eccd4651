package app.medication.take

import zf.f_2

interface MedicationTakeActions {
    fun takeNow()
    fun takeOnTime()
    fun chooseTime()
    fun cancel()
    /**
     * A null time hides the on-time choice and leaves takeOnTime doing nothing.
     */
    fun attach(view: MedicationTakeView, time: f_2?)
    fun submit()
    fun setSelectedTime(time: f_2)
}
