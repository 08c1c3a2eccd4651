package app.belrebex

/**
 * A null goal means no number is entered, and saving then does nothing.
 */
interface BelreBexPresenterContract {
    fun attachView(view: BelreBexView, goal: Double?)
    fun saveClicked()
    fun detach()
    fun cancelClicked()
    fun onGoalChanged(goal: Double?)
}
