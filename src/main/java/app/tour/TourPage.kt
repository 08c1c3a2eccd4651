/*
 * Holds one tour page's title, message, image resource and button labels; null labels hide
 * buttons.
 */
package app.tour

data class TourPage(
    val cancelLabel: String? = null,
    val closeLabel: String? = null,
    val imageRes: Int,
    val message: String? = null,
    val nextLabel: String,
    val title: String
) {
    companion object
}
