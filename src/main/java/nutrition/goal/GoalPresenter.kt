/*
 * Contract for a presenter that drives a goal calorie editor.
 */
package nutrition.goal

interface GoalPresenter {

    fun onCaloriesChanged(v: Int)
    fun onSaveClicked()
    fun detach()
    fun attach(view: GoalView, goalId: String)

}
