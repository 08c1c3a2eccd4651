/*
 * Drives the detail screen for one OAuth-linked device type. attach stores the type name and
 * launches a fetch of that type, whose first result is pushed into the view as title, logo, scope
 * description, dates, note, error and reconnect state. Reconnect and disconnect taps record an
 * analytics event, then launch a coroutine that starts an OAuth flow or deletes the connection.
 * Failures show a localized message and record an ApiError event. connect and disconnect use the
 * name stored by attach, so attach must run first.
 */
package devices.oauth

import app.data.DataManager
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Button
import com.melmenex.myhealth.models.analytics.ButtonTap
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.integrator.OauthStartRequest
import com.melmenex.myhealth.models.integrator.OauthType
import com.melmenex.myhealth.models.integrator.OauthTypeScope
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDateTime
import com.melmenex.myhealth.util.parseServerDateTimeToLocal
import com.centivo.participant.R
import app.time.DateFormat
import app.time.Clock
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

class OauthTypePresenter(
    private val localeInfo: LocaleInfo,
    private val tardis: Clock,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<OAuthView>(dataManager, i18n, dispatcher, Page.DeviceDetails),
    OAuthPresenter {

    private val oauthService = dataManager.sessionStore.integratorApi
    /**
     * Written only by attach and read by connect and disconnect, which send it as the type name.
     */
    private var typeName = ""

    override fun onReconnect() {
        recordEvent(ButtonTap(Button.Reconnect))
        launch { connect() }
    }

    override fun onDisconnect() {
        recordEvent(ButtonTap(Button.Disconnect))
        launch { disconnect() }
    }

    override fun attach(view: OAuthView, name: String) {
        // Runs the base attach before the name is stored and the fetch is launched, so the view
        // the fetch writes to is already set.
        super<BasePresenter>.attach(view)
        typeName = name
        launch { fetchType(name) }
    }

    private suspend fun connect() {
        view?.showLoading()
        runCatching {
            oauthService.startOauth(
                prefs.individualId,
                OauthStartRequest(typeName, "https://vendor.example/devices")
            ).await()
        }.onSuccess {
            view?.apply {
                hideLoading()
                // The server supplies the authorization URL; the presenter only opens it and does
                // not track the outcome.
                openUrl(it.oauthUrl)
            }
        }.onFailure {
            view?.apply {
                hideLoading()
                showMessage(localize(R.string.somethingWentWrongConnectingDevice))
            }
            recordEvent(ApiError(it))
        }
    }

    private suspend fun disconnect() {
        view?.showLoading()
        runCatching {
            oauthService.deleteOauth(prefs.individualId, typeName).await()
        }.onSuccess {
            view?.apply {
                hideLoading()
                // On success the screen is closed rather than re-rendered.
                close()
            }
        }.onFailure {
            view?.apply {
                hideLoading()
                showMessage(localize(R.string.somethingWentWrongDisconnectingDevice))
            }
            recordEvent(ApiError(it))
        }
    }

    private suspend fun fetchType(name: String) {
        runCatching {
            // The name is passed both alone and as a one-element list.
            oauthService.getOauthTypes(prefs.individualId, name, listOf(name)).await()
        }.onSuccess {
            // Only the first entry is rendered; an empty list leaves the view unchanged and shows
            // no error.
            if (it.data.isNotEmpty()) {
                renderOauthType(it.data[0])
            }
        }.onFailure {
            view?.showGenericError(localize(R.string.genericErrorContextOauthType))
            recordEvent(ApiError(it))
        }
    }

    /**
     * Null input and any parse exception both fall to the localized not-available text; a parsed
     * value is formatted as a medium date-time in the current locale.
     */
    private fun formatDateOrNa(dt: String?): String {
        return dt?.let {
            try {
                parseServerDateTimeToLocal(it, tardis)
            } catch (e: Exception) {
                null
            }
        }
            ?.let { formatDateTime(it, DateFormat.DatetimeMedium, localeInfo.instance) }
            ?: localize(R.string.notAvailableAbbr)
    }

    private fun renderOauthType(type: OauthType) {
        // Falls back to the raw name when no display name is set.
        val typeDisplay = type.displayName ?: type.name

        view?.setTitle(typeDisplay)

        if (type.logosAuthorized) {
            // The logo is set only when logos are authorized; a missing PNG URL passes an empty
            // string.
            view?.setLogo(type.pngInfo?.url ?: "")
        }

        // For example, scopes Steps (authorized) and Sleep (not authorized) give a description
        // listing only Steps; several authorized scopes are joined with ", ".
        val scopes = type.scopes.values
            .filter(OauthTypeScope::authorized)
            .map(OauthTypeScope::display)

        if (scopes.isNotEmpty()) {
            view?.setDescription(localize(R.string.scopesListSyncedFrom,
                mapOf(
                    "scopes" to scopes.joinToString(", "),
                    "name" to typeDisplay
                )
            ))
        } else {
            view?.setDescription("")
        }

        view?.setApprovedOn(formatDateOrNa(type.connectionTime))
        view?.setLastSync(formatDateOrNa(type.lastCollection))
        view?.setLastData(formatDateOrNa(type.lastDataTime))

        val appName = localize(R.string.app_name)
        // Only a type named exactly "fitbit" gets the sync note; every other type has the note
        // cleared.
        if (type.name == "fitbit") {
            view?.setNote(localize(R.string.fitbitSyncInfoApp,
                mapOf("app" to appName)
            ))
        } else {
            view?.setNote("")
        }

        // Set from the server state first; the branch below may replace it with the generic error.
        view?.setError(type.errorState?.display)
        // Reconnect is hidden when connected or never approved; a type with a connection time that
        // is no longer connected shows it and gets a generic error if the server gave no error state.
        if (type.connected || type.connectionTime == null) {
            view?.hideReconnectButton()
        } else {
            view?.showReconnectButton()

            if (type.errorState == null) {
                view?.setError(localize(R.string.genericOauthError))
            }
        }
    }

    companion object
}
