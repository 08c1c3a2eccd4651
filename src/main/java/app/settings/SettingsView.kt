package app.settings

import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.ui.base.InternalNameProvider

/**
 * The callback the presenter uses to open the page behind a clicked row.
 */
interface SettingsView : InternalNameProvider {
    fun showPage(page: Page)
}
