/*
 * Display data for one quick-access entry; checked is the only mutable field, so a selection can
 * change without building a new item.
 */
package app.quickaccess

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.melmenex.myhealth.models.analytics.Page

data class QuickAccessItem(
    @DrawableRes val icon: Int,
    @ColorRes val iconBackgroundColor: Int,
    var checked: Boolean,
    val feature: String,
    val page: Page,
    val title: String,
)
