/*
 * Receives the vision screen's user events between attach, which supplies the view and goal id,
 * and detach.
 */
package mivira

interface MiviRaPresenter {
    fun attach(wellnessView: MiviRaView, goalId: String?)
    fun onVisionChanged(vision: String?)
    fun onSaveClicked()
    fun onDeleteClicked()
    fun detach()
}
