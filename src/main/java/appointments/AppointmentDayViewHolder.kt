/*
 * Fills one list row with a day's date, month and appointments. Each bind clears the row's list
 * and adds one AppointmentView per appointment. Tapping a row opens that appointment through the
 * presenter. Pressing an enabled action button calls back into onActionClick, which joins the
 * appointment's video channel. The child views are looked up again each time they are accessed.
 */
package appointments

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.util.setRippleForeground
import com.centivo.participant.R

class AppointmentDayViewHolder(view: View, private val presenter: AppointmentsContract, private val compact: Boolean) : RecyclerView.ViewHolder(view), AppointmentRowView, AppointmentActionListener {

    /**
     * This is reached only from appointments whose button was enabled, because only those get this
     * holder as their listener.
     */
    override fun onActionClick(appointmentId: String) {
        presenter.joinVideoChannel(appointmentId)
    }

    override fun setItem(item: AppointmentItem) {
        dateOfMonthView?.text = item.dateOfMonth
        monthView?.text = item.month
        appointmentsLayout?.run {
            // Recycled holders still hold the previous item's views, so without this clear the
            // appointments would pile up.
            removeAllViews()
            // Three appointments give lastIndex 2, so only the third view is flagged as last. An
            // empty list gives -1 and no views are added.
            val lastIndex = item.appointments.size - 1
            item.appointments.forEachIndexed { index, data ->
                // only appointments with an enabled button get the action listener
                addView(AppointmentView(itemView.context, data.id, data.provider, data.time, data.cancelled, compact, index == lastIndex, data.buttonLabel, if (data.buttonEnabled) this@AppointmentDayViewHolder else null, data.buttonHint, data.buttonLoading).apply {
                    setOnClickListener { presenter.openAppointment(data.id) }
                    setRippleForeground()
                })
            }
        }
    }

    /**
     * This returns null if the id is missing or is not a LinearLayout, and then setItem skips the
     * appointment list.
     */
    private val appointmentsLayout: LinearLayout?
        get() = itemView.findViewById<View>(R.id.appointmentsListItemAppointments) as? LinearLayout

    private val dateOfMonthView: BetterTextView?
        get() = itemView.findViewById<View>(R.id.appointmentsListItemDateOfMonth) as? BetterTextView

    private val monthView: BetterTextView?
        get() = itemView.findViewById<View>(R.id.appointmentsListItemMonth) as? BetterTextView
}
