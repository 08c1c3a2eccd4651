/*
 * Groups the appointments that fall on one day under its date and month labels.
 */
package appointments

data class AppointmentItem(
    val dateOfMonth: String,
    val month: String,
    val appointments: ArrayList<AppointmentItemInfo>
)
