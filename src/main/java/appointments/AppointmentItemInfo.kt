/*
 * One appointment's display data; only buttonEnabled and buttonLabel can be changed after
 * construction.
 */
package appointments

data class AppointmentItemInfo(
    val provider: String,
    val time: String,
    val id: String,
    val cancelled: Boolean = false,
    var buttonEnabled: Boolean = false,
    val buttonHint: String? = null,
    var buttonLabel: String? = null,
    val buttonLoading: Boolean = false
)
