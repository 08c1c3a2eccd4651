/*
 * Calls the goal screen makes on its presenter: attach with an id, edit, save, detach.
 */
package prinedex

interface PrineDexActions {
    fun attach(view: PrineDexView, id: String)
    fun save()
    fun onGoalTextChanged(value: String)
    fun detach()
}
