package app.medications.details

/**
 * Contract for the save-meal screen; saveMeal receives the target view with each call.
 */
interface SaveMealPresenter {
    fun detach()
    fun refresh()
    fun close()
    fun saveMeal(view: SaveMealView, name: String, medications: String, food: String)
    fun showProgress()
    fun hideLoading()
    fun showItems()
    fun dismissDialog()
    fun showDialog()
}
