/*
 * Callbacks the appointments presenter uses to navigate, switch between content, empty and error
 * states, and redraw rows.
 */
package appointments

import com.melmenex.myhealth.ui.base.InternalNameProvider

interface AppointmentsView : InternalNameProvider {
  fun openVideoChannel(id: String, appointmentId: String)

  fun showAppointmentDetails(id: String)

  fun showContent()

  fun showEmptyState()

  fun refreshList()

  fun showError(error: String)
}
