/*
 * Each public method wraps its arguments in a details or event object through that type's create,
 * passing this as the provider of the envelope and detail fields. The result goes to record, the
 * only output path. The provider properties are computed getters, so every event reads the
 * session, clock, locale and connection state at the moment it is built, not when the tracker was
 * constructed.
 */
package app.analytics

import app.api.toErrorResponse
import app.device.DeviceInfo
import app.prefs.PrefKey
import app.prefs.SessionRepository
import app.time.Clock
import com.centivo.participant.R
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.melmenex.myhealth.models.analytics.ApiErrorDetails
import com.melmenex.myhealth.models.analytics.ApiErrorEvent
import com.melmenex.myhealth.models.analytics.AppErrorDetails
import com.melmenex.myhealth.models.analytics.AppErrorEvent
import com.melmenex.myhealth.models.analytics.BleDeviceConnectedDetails
import com.melmenex.myhealth.models.analytics.BleDeviceConnectedEvent
import com.melmenex.myhealth.models.analytics.Button
import com.melmenex.myhealth.models.analytics.ButtonTapEvent
import com.melmenex.myhealth.models.analytics.Event
import com.melmenex.myhealth.models.analytics.EventCompleteProvider
import com.melmenex.myhealth.models.analytics.ItemDeleteEvent
import com.melmenex.myhealth.models.analytics.ItemTapEvent
import com.melmenex.myhealth.models.analytics.Job
import com.melmenex.myhealth.models.analytics.JobStartEvent
import com.melmenex.myhealth.models.analytics.JobStopEvent
import com.melmenex.myhealth.models.analytics.LinkTapEvent
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.analytics.PageEnterEvent
import com.melmenex.myhealth.models.analytics.PageUpdateEvent
import com.melmenex.myhealth.models.analytics.RedesignAcceptedEvent
import com.melmenex.myhealth.models.analytics.RedesignRejectedEvent
import com.melmenex.myhealth.models.common.BuildInfo
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.util.Localizer
import logging.Logger
import retrofit2.HttpException

/**
 * [AnalyticsTracker] that builds each event from the session, build and locale of the moment and
 * records it as one JSON line: in the app's log and in the crash reporter's trail. Error events
 * are logged at error level.
 */
class AppTricorder(
    private val session: SessionRepository,
    private val buildInfo: BuildInfo,
    private val localeInfo: LocaleInfo,
    private val i18n: Localizer,
    private val clock: Clock,
    private val deviceInfo: DeviceInfo,
    private val crashReporter: CrashReporter
) : AnalyticsTracker, EventCompleteProvider {

    /**
     * Field names are serialized in lower case with dashes, so a field such as deviceModel appears
     * as device-model in the JSON.
     */
    private val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create()

    // EventProvider: the envelope of every event
    override val app: String get() = buildInfo.appId
    override val company: String get() = buildInfo.flavorCompany
    override val flavor: String get() = buildInfo.flavorType
    /** The backend environment the events belong to. */
    override val league: String get() = if (session.isCicdBaseUrl(buildInfo.isDebug)) "cicd" else "prod"
    /** UTC, ISO-8601. */
    override val timestamp: String get() = "${clock.nowUtc()}Z"
    /**
     * The version comes from a string resource through the localizer, not from buildInfo.
     */
    override val version: String get() = i18n.localize(R.string.app_version_name)

    // EventDetailsProvider: who and where
    override val deviceModel: String get() = buildInfo.deviceModel
    /**
     * An empty individual id is reported as null, not as "".
     */
    override val individualId: String? get() = session.individualId.ifEmpty { null }
    override val locale: String get() = localeInfo.locale
    /**
     * Takes the first non-empty organization in the stored list. An empty list, or one holding
     * only empty strings, gives null.
     */
    override val org: String? get() = session.getStringList(PrefKey.ORGANIZATIONS).firstOrNull { it.isNotEmpty() }
    override val osVersion: String get() = buildInfo.osRelease
    override val userId: String? get() = session.getStringOrNull(PrefKey.USER_ID)

    /**
     * The line is the event's message, a colon, then its JSON. Only the exact level "ERROR" goes
     * to Logger.e, and any other value goes to Logger.log. The same line is then added to the
     * crash reporter's trail either way.
     */
    private fun record(event: Event) {
        val line = "${event.message}: ${gson.toJson(event)}"
        if (event.level == "ERROR") Logger.e(line) else Logger.log(line)
        crashReporter.log(line)
    }

    /**
     * The code is the first error code in the parsed error body. If there is no parsed body or no
     * errors, it falls back to the exception's simple class name, so an IOException gives
     * "IOException".
     */
    override fun recordApiError(err: Throwable) {
        // The body is peeked, so a caller can still read the error after this.
        val code = err.toErrorResponse(true)?.errors?.firstOrNull()?.code ?: err.javaClass.simpleName
        // Only an HttpException carries a request. For any other throwable, request is null, and
        // the host and route fields below become empty strings.
        val request = (err as? HttpException)?.response()?.raw()?.request
        // The route is the method and encoded path, without host or query, e.g. "GET /v1/users". A
        // missing message or HTTP status is also sent as an empty string.
        val details = ApiErrorDetails.create(
            this,
            code,
            deviceInfo.connectionState,
            err.message ?: "",
            (err as? HttpException)?.code()?.toString() ?: "",
            request?.url?.host ?: "",
            request?.let { "${it.method} ${it.url.encodedPath}" } ?: ""
        )
        record(ApiErrorEvent.create(this, details, null))
    }

    /**
     * The connection state is read at record time, as for API errors.
     */
    override fun recordAppError(code: String, detail: String) =
        record(AppErrorEvent.create(this, AppErrorDetails.create(this, code, deviceInfo.connectionState, detail)))

    override fun recordBleDeviceConnected(address: String, name: String, type: String) =
        record(BleDeviceConnectedEvent.create(this, BleDeviceConnectedDetails.create(this, address, name, type)))

    /**
     * All four button-tap methods build the same ButtonTapEvent from a name and a page name. The
     * Button and Page variants only pass their name property.
     */
    override fun trackButtonTapWithButton(button: Button, pageName: String) =
        record(ButtonTapEvent.create(this, button.name, pageName))

    override fun trackButtonTap(name: String, pageName: String) = record(ButtonTapEvent.create(this, name, pageName))

    override fun trackButtonTapOnPage(button: Button, page: Page) =
        record(ButtonTapEvent.create(this, button.name, page.name))

    override fun trackPageButtonTap(name: String, page: Page) = record(ButtonTapEvent.create(this, name, page.name))

    /**
     * A null page is sent as an empty page name, while a null subtype stays null.
     */
    override fun trackItemDelete(type: String, page: Page?, subtype: String?) =
        record(ItemDeleteEvent.create(this, type, page?.name ?: "", subtype))

    /**
     * As in trackItemDelete, a null page becomes an empty name, while a null subtype or button
     * stays null.
     */
    override fun trackItemTap(type: String, page: Page?, subtype: String?, button: Button?) =
        record(ItemTapEvent.create(this, type, page?.name ?: "", subtype, button?.name))

    override fun trackLinkTap(url: String) = record(LinkTapEvent.create(this, url))

    override fun trackPageEnter(pageName: String, internalName: String?, data: String?) =
        record(PageEnterEvent.create(this, pageName, internalName, data))

    /**
     * Records the same PageEnterEvent as trackPageEnter, only taking a Page instead of its name.
     */
    override fun trackPageView(page: Page, internalName: String?, data: String?) =
        record(PageEnterEvent.create(this, page.name, internalName, data))

    override fun trackPageUpdate(page: Page, internalName: String?, errorCode: String?, updateCode: String?, data: String?) =
        record(PageUpdateEvent.create(this, page.name, internalName, errorCode, updateCode, data))

    override fun recordRedesignAccepted() = record(RedesignAcceptedEvent.create(this))

    override fun recordRedesignRejected() = record(RedesignRejectedEvent.create(this))

    /**
     * Start and stop are separate events. Nothing here pairs them or checks that a stop follows a
     * start.
     */
    override fun trackJobStart(job: Job, context: String) = record(JobStartEvent.create(this, job, context))

    override fun trackJobStop(job: Job, context: String, completed: Boolean) =
        record(JobStopEvent.create(this, job, context, completed))
}
