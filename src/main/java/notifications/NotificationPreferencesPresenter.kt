/*
 * A presenter that reads and changes the user's email notification setting through the courier API
 * and mirrors the result onto the view. attach starts a fetch, and each toggle launches an update,
 * both keyed by the id of the stored user record. currentUser caches the last server response, so
 * an update sends the whole notification list with "email" added or removed. Failures are recorded
 * as ApiError events. A failed update also sets the checkbox to the opposite of the requested
 * value. Without a stored user record, neither attach nor a toggle sends any request.
 */
package notifications

import app.api.CourierApi
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.common.PatchRequest
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.models.courier.CourierUser
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import kotlinx.coroutines.launch
import app.data.DataManager
import kotlinx.coroutines.CoroutineDispatcher

class NotificationPreferencesPresenter(
        dataManager: DataManager,
        i18n: Localizer,
        dispatcher: CoroutineDispatcher
) : BasePresenter<NotificationPreferencesView>(dataManager, i18n, dispatcher), NotificationPresenter {

    // Last known courier user; updates send its complete notification list
    var currentUser: CourierUser? = null
    /**
     * Read once at construction from the session store.
     */
    val apiService: CourierApi = dataManager.sessionStore.courierApi

    //
    // Presenter
    //

    override fun emailNotificationToggle(isChecked: Boolean) {
        // The stored record's id is used as the email key for both the fetch and the update.
        prefs.getUserRecord()?.let { user ->
            launch { updateUserEmailNotificationSettings(email = user.id, isOn = isChecked) }
        }
    }

    override fun attach(view: NotificationPreferencesView) {
        // The base attach runs first so the view is set before the fetch reports back.
        super.attach(view)
        prefs.getUserRecord()?.let { user ->
            launch { fetchUserEmailNotificationSettings(email = user.id) }
        }
    }

    //
    // Implementation
    //

    private suspend fun fetchUserEmailNotificationSettings(email: String) {
        // await sits inside runCatching, so an exception thrown while awaiting becomes the failure
        // branch rather than escaping the coroutine.
        runCatching { apiService.getCourierUser(email).await() }
                .onSuccess { userResponse ->
                    currentUser = userResponse.data.attributes
                    // Checked only when the server's notification list contains "email"; skipped
                    // when view is null.
                    view?.setEmailNotificationChecked(
                            isChecked = userResponse.data.attributes.notifications.contains("email"))
                }
                .onFailure { e -> recordEvent(ApiError(e)) }
    }

    private suspend fun updateUserEmailNotificationSettings(email: String, isOn: Boolean) {
        if (currentUser == null) {
            // Prefetch the user first since they require
            // complete updates of their notification attributes
            fetchUserEmailNotificationSettings(email)
        }
        // A failed prefetch drops the toggle and rolls the checkbox back.
        val currentUser = currentUser ?: run {
            view?.setEmailNotificationChecked(isChecked = !isOn) // Rollback visual effects
            return
        }
        // Work off the current user metadata
        val updatedUser = if (isOn) {
            // Example: for notifications holding only "sms", turning on sends "sms" and "email";
            // turning off removes "email" and sends "sms" alone.
            currentUser.copy(notifications = currentUser.notifications.plus("email"))
        } else {
            currentUser.copy(notifications = currentUser.notifications.minus("email"))
        }
        // The patch body wraps the updated attributes together with the email and the "users"
        // string.
        val request = PatchRequest(Record(updatedUser, email, "users"))
        runCatching {
            apiService.updateCourierUser(email, request).await()
        }
                .onSuccess { userResponse ->
                    this.currentUser = userResponse.data.attributes
                    view?.setEmailNotificationChecked(
                            isChecked = userResponse.data.attributes.notifications.contains("email"))
                }
                .onFailure { e ->
                    view?.setEmailNotificationChecked(isChecked = !isOn) // Rollback visual effects
                    recordEvent(ApiError(e))
                }
    }
}
