/*
 * A row that the presenter fills with one day's AppointmentItem through setItem.
 */
package appointments

import app.ui.list.ItemBinder

interface AppointmentRowView : ItemBinder<AppointmentItem>
