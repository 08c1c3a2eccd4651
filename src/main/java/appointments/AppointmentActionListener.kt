/*
 * Callback that a row's action button uses to report which appointment id was clicked.
 */
package appointments

interface AppointmentActionListener {
    fun onActionClick(appointmentId: String)
}
