/*
 * Models the rows of a medication list as a closed set of two cases: a scheduled dose carrying
 * display labels and visibility flags, and an unscheduled medication carrying only descriptive
 * text.
 */
package app.medication3

import org.threeten.bp.LocalTime

sealed class MedicationItem {
    /**
     * Every property has a default, so Scheduled() can be built with no arguments; time defaults
     * to 09:00.
     */
    data class Scheduled(
        val carePlanName: String? = null,
        val id: String = "",
        val image: String = "",
        val name: String = "                        ",
        val reasonForUse: String = "",
        val notTakenLabel: String? = null,
        val schedulerId: String? = null,
        val showChevron: Boolean = true,
        val showNotTaken: Boolean = false,
        val showReminders: Boolean = false,
        val showTaken: Boolean = false,
        val takenLabel: String? = null,
        val time: LocalTime = LocalTime.of(9, 0),
        val timeLabel: String = "      ",
    ) : MedicationItem()

    /**
     * Unlike Scheduled, every property must be passed and there is no time.
     */
    data class Unscheduled(
        val carePlanName: String?,
        val id: String,
        val image: String,
        val name: String,
        val reasonForUse: String
    ) : MedicationItem()

    /**
     * An empty companion lets extension functions be declared on MedicationItem.Companion.
     */
    companion object
}
