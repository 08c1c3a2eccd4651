/*
 * One settings row; SettingsItemView resolves iconBackgroundColor as a colour resource.
 */
package app.settings2

import androidx.annotation.DrawableRes
import com.melmenex.myhealth.models.analytics.Page

data class SettingsItem(
    @DrawableRes val icon: Int,
    val iconBackgroundColor: Int,
    val page: Page,
    val title: String
)
