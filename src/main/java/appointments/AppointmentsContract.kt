/*
 * Presenter operations for the appointments screen: opening and joining appointments, plus row
 * binding, counts and view types for the list picked by the past flag.
 */
package appointments

import com.melmenex.myhealth.ui.base.Presenter

interface AppointmentsContract : Presenter<AppointmentsView> {
  fun openAppointment(id: String)

  fun bindItem(rowView: AppointmentRowView, position: Int, past: Boolean)

  fun getItemCount(past: Boolean): Int

  fun getItemViewType(position: Int, past: Boolean): Int

  fun joinVideoChannel(id: String)
}
