/*
 * Declares one call per event kind. Button taps and page views come in several forms, taking
 * either a Button or Page value or a plain name string, and the item, page-enter and page-update
 * calls take optional context.
 */
package app.analytics

import com.melmenex.myhealth.models.analytics.Button
import com.melmenex.myhealth.models.analytics.Job
import com.melmenex.myhealth.models.analytics.Page

/**
 * Records the app's analytics events: errors, taps, page views, jobs.
 */
interface AnalyticsTracker {
    fun recordApiError(err: Throwable)
    fun recordAppError(code: String, detail: String)
    fun recordBleDeviceConnected(address: String, name: String, type: String)
    fun trackButtonTapWithButton(button: Button, pageName: String)
    fun trackButtonTap(name: String, pageName: String)
    fun trackButtonTapOnPage(button: Button, page: Page)
    fun trackPageButtonTap(name: String, page: Page)
    fun trackItemDelete(type: String, page: Page?, subtype: String?)
    /**
     * Only type is required. Page, subtype and button may all be null.
     */
    fun trackItemTap(type: String, page: Page?, subtype: String?, button: Button?)
    fun trackLinkTap(url: String)
    fun trackPageEnter(pageName: String, internalName: String?, data: String?)
    fun trackPageView(page: Page, internalName: String?, data: String?)
    /**
     * Both codes are nullable, so a page update can be reported with neither, either or both.
     */
    fun trackPageUpdate(page: Page, internalName: String?, errorCode: String?, updateCode: String?, data: String?)
    fun recordRedesignAccepted()
    fun recordRedesignRejected()
    fun trackJobStart(job: Job, context: String)
    fun trackJobStop(job: Job, context: String, completed: Boolean)
}
