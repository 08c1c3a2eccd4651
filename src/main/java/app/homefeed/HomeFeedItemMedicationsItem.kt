package app.homefeed

import app.medication3.MedicationItem

/** Model class for a [HomeFeedItemMedicationsView]. */
data class HomeFeedItemMedicationsItem(
    val fullName: String,
    val medication: MedicationItem.Scheduled,
    var showBottomBorder: Boolean,
    val showButtons: Boolean,
    val skipLabel : String,
    val takeLabel : String
)
