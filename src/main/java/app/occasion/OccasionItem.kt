/*
 * Holds what one occasion card shows: labels, icon, row count and save-button text.
 */
package app.occasion

import androidx.annotation.DrawableRes

data class OccasionItem(
    val calories: String = "",
    val displayName: String = "",
    @DrawableRes val icon: Int = -1,
    val itemCount: Int = 0,
    val name: String = "",
    val saveButtonLabel: String = ""
)
