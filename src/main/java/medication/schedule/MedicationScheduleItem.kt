package medication.schedule

import app.medication.MedicationScheduleTimeItem
import org.threeten.bp.DayOfWeek
import java.util.ArrayList

/**
 * A simple data object used to populate the [MedicationScheduleItemView].
 *
 * @property daysLabel Read/write.
 */
data class MedicationScheduleItem(
    val addTimeLabel: String,
    val days: ArrayList<DayOfWeek>,
    var daysLabel: String,
    val times: ArrayList<MedicationScheduleTimeItem>)
