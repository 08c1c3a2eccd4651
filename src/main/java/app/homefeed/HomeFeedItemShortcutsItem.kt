package app.homefeed

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.melmenex.myhealth.models.analytics.Page
import com.centivo.participant.R

/** Model class for a [HomeFeedItemShortcutsView]. */
data class HomeFeedItemShortcutsItem(
        @DrawableRes val icon: Int,
        @ColorRes var iconBackgroundColor: Int = R.color.greenBlue,
        val page: Page = Page.Actions,
        var showBottomBorder: Boolean = true,
        val title: String = ""
)
