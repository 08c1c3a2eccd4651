/*
 * Loads an incoming video channel's caller details and keeps polling the channel while it stays
 * open. attach stores the ids and launches fetchVideoChannel. A successful fetch shows the
 * organization, the provider's name and the photo, then maybePoll either closes the view or
 * schedules another fetch. A failed fetch records an ApiError and still schedules a retry. detach
 * clears the view and resets every cached field, so the next attach starts fresh.
 */
package com.melmenex.myhealth.ui.video.incoming

import app.api.CourierApi
import app.data.DataManager
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.messaging.VideoChannel
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

class IncomingCallPresenter(dataManager: DataManager, _i18n: Localizer, _dispatcher: CoroutineDispatcher) : BasePresenter<Contract.View>(dataManager, _i18n, _dispatcher), Contract.Presenter {

  private val courier: CourierApi = dataManager.sessionStore.courierApi
  private var channelId: String = ""
  /**
   * A null value here means the field has not been shown yet, so showCallerInfo sets each field at
   * most once per attach.
   */
  private var name: String? = null
  private var orgName: String? = null
  private var participantId: String = ""
  private var photo: String? = null


  override fun attach(view: Contract.View, channelId: String, participantId: String) {
    super.attach(view)
    this.channelId = channelId
    this.participantId = participantId
    launch {
      fetchVideoChannel()
    }
  }

  override fun detach() {
    // The view is still attached here, so the displayed caller details are cleared before
    // super.detach.
    this.view?.apply {
      clearName()
      clearOrgName()
      clearPhoto()
    }
    channelId = ""
    participantId = ""
    name = null
    orgName = null
    photo = null
    super.detach()
  }

  suspend fun fetchVideoChannel() {
    // runCatching turns any exception thrown by the request or by await into the onFailure branch.
    runCatching {
      courier.getVideoChannel(channelId).await()
    }.onSuccess {
      showCallerInfo(it.data.attributes)
      maybePoll(it.data.attributes)
    }.onFailure {
      // A failed fetch is treated as still open. Passing null makes maybePoll schedule another try
      // one second later.
      maybePoll(null)
      recordEvent(ApiError(it))
    }
  }

  private fun maybePoll(channel: VideoChannel?) {
    when {
      // A state of "closed" closes the view, which hides and detaches the presenter. An "open"
      // state or a failed fetch polls again. No timer is set while view is null.
      channel != null && channel.channelState != "open" -> {
        view?.close()
      }
      else -> {
        view?.startTimer(delayInMillis = 1000) {
          launch {
            fetchVideoChannel()
          }
        }
      }
    }
  }

  private fun showCallerInfo(channel: VideoChannel) {
    if (orgName == null) {
      // orgName stays null when the display name is null, so the next poll tries again.
      channel.organizationDisplayName.also { display ->
        orgName = display
        if (display != null) {
          view?.setOrgName(display)
        }
      }
    }
    val individualId = prefs.individualId
    // The user's own entry is skipped by comparing individualId, and the first remaining
    // participant with accountType "provider" is used.
    channel.participants.firstOrNull { it.individualId != individualId && it.accountType == "provider" }?.also { provider ->
      if (name == null) {
        "${provider.firstName ?: ""} ${provider.lastName ?: ""}".also { fullName ->
          name = fullName
          view?.setName(fullName)
        }
      }
      if (photo == null) {
        // Like orgName, a null photo leaves the field null, so each later poll retries it.
        provider.photo.also { photo ->
          this.photo = photo
          if (photo != null) {
            view?.setPhoto(photo)
          }
        }
      }
    }
  }

}
