package app.medications.details

/** The medication-details screen's actions, under the name its fragment uses. */
typealias MedicationDetailsActions = SaveMealPresenter

/**
 * Contract for the medication-details screen; saveMeal receives the target view with each call.
 */
interface SaveMealPresenter {
    fun detach()
    fun refresh()
    fun close()
    fun saveMeal(view: SaveMealView, statementId: String, dateText: String, schedulerId: String?)
    fun showProgress()
    fun hideDialog()
    fun showItems()
    fun dismissDialog()
    fun showDialog()
}
