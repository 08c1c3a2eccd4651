/*
 * Screen actions the goal presenter calls: show calories, spinner, close, notify.
 */
package nutrition.goal

import com.melmenex.myhealth.ui.base.InternalNameProvider

interface GoalView: InternalNameProvider {

    fun showCalories(v: Int)
    fun setSaveLoading(v: Boolean)
    fun close()
    fun notifyGoalChanged()

}
