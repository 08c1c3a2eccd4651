/*
 * Drives a video call screen by merging Twilio room participants with the participant records of a
 * server video channel into one list of ParticipantViewState, from which a primary participant is
 * picked and drawn. Room callbacks and button clicks edit that list and then schedule debounced
 * jobs. These jobs re-fetch the channel, re-fetch this user's participant record or redraw the
 * view, each waiting 100 ms and cancelling any pending job of the same kind. attach must run
 * first: it connects with a given token or fetches credentials, then loads the channel. Local mute
 * changes are stored on the server and broadcast on the data track, and a matching message from
 * another client triggers a re-fetch that may force this user's audio off.
 */
package com.melmenex.myhealth.ui.video

import app.api.CourierApi
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.common.BuildInfo
import com.melmenex.myhealth.models.common.PatchRequest
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.models.messaging.VideoChannel
import com.melmenex.myhealth.models.messaging.VideoParticipant
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatServerDateTimeInZone
import com.melmenex.myhealth.util.launchWithSelf
import com.centivo.participant.R
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.twilio.video.NetworkQualityLevel
import com.twilio.video.Participant
import com.twilio.video.VideoTrack
import app.data.DataManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import permissions.PermissionStatus
import app.time.Clock

class VideoPresenter2(
  dataManager: DataManager,
  private val buildInfo: BuildInfo,
  private val tardis: Clock,
  i18n: Localizer,
  dispatcher: CoroutineDispatcher
) : BasePresenter<VideoContract2.View>(dataManager, i18n, dispatcher), VideoContract2.Presenter {
  /**
   * Channel id given to attach; the channel and credential requests read it, so attach must run
   * before any fetch.
   */
  private var channelId = ""
  private var accessToken: String? = null
  private var appointmentId: String? = null
  private val courier: CourierApi
  private var videoChannel: VideoChannel? = null
  private var participantId: String? = null
  /**
   * Latch set by updateCallState once any participant is a provider; it never returns to false,
   * which lets updateView treat a later absence of providers as the end of the call.
   */
  private var providerJoined = false
  /**
   * Participant drawn in the main area; determinePrimaryParticipant also reads it to keep the same
   * participant on screen when nobody is pinned or speaking.
   */
  private var primaryParticipant: ParticipantViewState? = null
  /**
   * Last photo handed to the view, kept so updateView only resets the no-video photo when it
   * changes.
   */
  private var primaryPhoto: String? = null
  /**
   * Pending debounced jobs; each debounced method cancels its stored job before replacing it, so
   * only the last request inside a 100 ms window runs.
   */
  private var fetchVideoChannelJob: Job? = null
  private var fetchStateJob: Job? = null
  private var updateViewJob: Job? = null

  /**
   * Room callbacks add, remove and replace entries in place, while channel merges swap in a new
   * list. Entries are matched by Twilio sid, except in fetchAndUpdateVideoParticipantState, which
   * matches by participantId.
   */
  var mutableParticipants: MutableList<ParticipantViewState> = mutableListOf()

  var myAudioEnabled = true
  private var myAudioUsingSpeaker = false
  var myVideoEnabled = true

  /**
   * Set by handleCallEnded; participantLeftRoom checks it so no "left" message appears after the
   * call has ended.
   */
  var callEnded = false

  init {
    this.courier = dataManager.sessionStore.courierApi
  }

  /**
   * With a token the view connects straight away; without one, credentials are fetched first and
   * fetchVideoChannelCredentials connects. Either way the channel is loaded in parallel and the
   * view is drawn once it arrives.
   */
  override fun attach(
    view: VideoContract2.View,
    channelId: String,
    accessToken: String?,
    appointmentId: String?,
    requestPermissions: Boolean
  ) {
    super.attach(view)
    this.channelId = channelId
    this.accessToken = accessToken
    this.appointmentId = appointmentId

    // Results arrive asynchronously in checkPermissions; a denied camera or microphone switches
    // that medium off without blocking the connection.
    if (requestPermissions) this.checkPermissions(view)

    if (accessToken != null) {
      view.connectToRoom(accessToken)
    } else {
      launch { fetchVideoChannelCredentials(channelId = channelId) }
    }

    fetchVideoChannelDebounced { updateView() }
  }

  override fun connectedToRoom(
    localParticipant: Participant,
    remoteParticipants: List<Participant>
  ) {
    view?.let { view -> view.hideLoading() }
    // The list is rebuilt from scratch on connection, with the local participant first.
    mutableParticipants = mutableListOf(buildParticipantViewState(localParticipant, true))
    mutableParticipants.addAll(remoteParticipants.map { buildParticipantViewState(it) })
    // The local and remote states built above are filtered against the channel participants known
    // at this moment, once the channel has loaded.
    if (videoChannel != null) {
      // Room participants without a channel record of the same individualId are dropped; when the
      // channel has not loaded yet, the same merge happens later in fetchVideoChannel.
      mutableParticipants =
          mergeParticipantStates(mutableParticipants, getMelmenexParticipants()).toMutableList()
    }
    // The provider latch and any shouldBeMuted flag on the local entry are applied right after the
    // channel refresh, before the redraw.
    fetchVideoChannelDebounced {
      updateCallState()
      updateMyAudioState()
      updateViewDebounced()
    }
  }

  override fun disconnectedFromRoom() {
    handleCallEnded(false)
  }

  override fun participantJoinedRoom(participant: Participant, displayMessage: Boolean) {
    // The Twilio identity is compared with individualId; with no channel loaded or no match, the
    // state is built without a channel record.
    val melmenexParticipant =
        getMelmenexParticipants().firstOrNull { participant.identity == it.individualId }
    val newParticipant = buildParticipantViewState(participant, false, melmenexParticipant)
    mutableParticipants.add(newParticipant)
    fetchVideoChannelDebounced {
      updateCallState()
      updatePrimaryParticipant()
      updateViewDebounced()

      if (displayMessage) {
        view?.let { view ->
          view.showMessage(
              localize(
                  R.string.videoParticipantJoined,
                  mapOf(
                      "name"
                          to
                          (newParticipant.name
                              ?: localize(R.string.videoParticipantGenericName)))))
        }
      }
    }
  }

  override fun participantLeftRoom(participant: Participant) {
    Logger.debug("Removing participant: %s", participant.sid)
    // The name is read before removal, since the entry is gone afterwards.
    val leavingParticipant = mutableParticipants.firstOrNull { it.sid == participant.sid }
    val leavingParticipantName =
        leavingParticipant?.name ?: localize(R.string.videoParticipantGenericName)
    mutableParticipants.removeAll { it.sid == participant.sid }
    // Another fetchVideoChannelDebounced call within 100 ms cancels this block, and the left
    // message with it.
    fetchVideoChannelDebounced {
      updatePrimaryParticipant()
      updateViewDebounced {
        // This runs after updateView, so if the leaver was the last provider, updateView has
        // already ended the call and the message is suppressed.
        if (!callEnded) {
          view?.let { view ->
            view.showMessage(
                localize(
                    R.string.videoParticipantLeft,
                    mapOf("name" to (leavingParticipantName))))
          }
        }
      }
    }
  }

  /**
   * Mute changes for a sid not in the list are ignored.
   */
  override fun participantAudioChanged(participant: Participant, muted: Boolean) {
    mutableParticipants.firstOrNull { it.sid == participant.sid }?.let { p ->
      updateParticipant(p.copy(isMuted = muted))
    }
  }

  override fun participantVideoChanged(
    participant: Participant,
    videoTrack: VideoTrack?,
    videoEnabled: Boolean
  ) {
    // A null track clears the participant's video; otherwise the track is stored with its enabled
    // flag.
    val videoTrackViewState =
        videoTrack?.let { VideoTrackViewState(videoTrack, videoEnabled) }
    updateParticipantVideoTrack(participant.sid, videoTrackViewState)
  }

  override fun dominantSpeakerChanged(participant: Participant?) {
    changeDominantSpeaker(participant?.sid)
  }

  /**
   * Turns the microphone off in the view and in the local entry, then PATCHes "muted" and
   * broadcasts it; before the channel has given a participantId nothing is sent.
   */
  private fun disableAudio(view: VideoContract2.View) {
    view.disableMyAudio()
    view.setMuteButtonSelected(true)
    myAudioEnabled = false
    getParticipants().firstOrNull { it.isLocalParticipant }?.let { p ->
      updateParticipant(p.copy(isMuted = true))
    }
    participantId?.let { participantId -> launchWithSelf { updateVideoParticipantAudioState(participantId, muted = true) } }
  }

  override fun cameraPermissionReceived() {
    myVideoEnabled = true
    view?.let { view ->
      view.publishVideoTrack()
      enableVideo(view)
    }
  }

  override fun microphonePermissionReceived() {
    myAudioEnabled = true
    view?.let { view ->
      view.publishAudioTrack()
      enableAudio(view)
    }
  }

  /**
   * The flag is flipped first and set back to false when permission is denied or must be changed
   * in settings; turning audio off needs no permission check.
   */
  override fun muteClicked() {
    view?.let { view ->
      myAudioEnabled = !myAudioEnabled

      if (myAudioEnabled) {
        when (view.getMicrophonePermission()) {
          PermissionStatus.GRANTED -> enableAudio(view)
          // A permanent denial cannot be asked again, so the user is sent to settings instead.
          PermissionStatus.DENIED_ALWAYS -> {
            myAudioEnabled = false
            view.showMicrophonePermissionSettings()
          }
          else ->
              view.requestMicrophonePermission { permissionStatus ->
                if (permissionStatus == PermissionStatus.GRANTED) {
                  enableAudio(view)
                } else myAudioEnabled = false
              }
        }
      } else disableAudio(view)
    }
  }

  /**
   * Same flow as muteClicked for the camera, but turning video off only changes the view and is
   * not reported to the server.
   */
  override fun stopVideoClicked() {
    myVideoEnabled = !myVideoEnabled
    view?.let { view ->
      if (myVideoEnabled) {
        when (view.getCameraPermission()) {
          PermissionStatus.GRANTED -> enableVideo(view)
          PermissionStatus.DENIED_ALWAYS -> {
            myVideoEnabled = false
            view.showCameraPermissionSettings()
          }
          else ->
              view.requestCameraPermission { permissionStatus ->
                if (permissionStatus == PermissionStatus.GRANTED) enableVideo(view)
                else myVideoEnabled = false
              }
        }
      } else {
        disableVideo(view)
      }
    }
  }

  override fun flipVideoClicked() {
    view?.let { view -> view.flipCamera() }
  }

  /**
   * Speaker mode is kept only here and starts off; each click flips it and mirrors it on the
   * button.
   */
  override fun speakerClicked() {
    myAudioUsingSpeaker = !myAudioUsingSpeaker
    view?.let { view ->
      view.setSpeakerButtonSelected(myAudioUsingSpeaker)
      if (myAudioUsingSpeaker) view.enableSpeakerMode() else view.disableSpeakerMode()
    }
  }

  override fun hangUpClicked() {
    handleCallEnded()
  }

  override fun okayClicked() {
    view?.let { view -> view.close() }
  }

  private fun checkPermissions(view: VideoContract2.View) {
    view.requestCameraAndMicPermissions { permissionStatuses ->
      if (permissionStatuses.size == 2) {
        if (permissionStatuses[0] == PermissionStatus.GRANTED) {
          view.publishVideoTrack()
        } else {
          myVideoEnabled = false
          disableVideo(view)
        }
        if (permissionStatuses[1] == PermissionStatus.GRANTED) {
          view.publishAudioTrack()
        } else {
          myAudioEnabled = false
          disableAudio(view)
        }
      }
    }
  }

  /**
   * Mirror of disableAudio: enables the microphone, unmutes the local entry and PATCHes "unmuted"
   * when participantId is known.
   */
  private fun enableAudio(view: VideoContract2.View) {
    view.enableMyAudio()
    view.setMuteButtonSelected(false)
    myAudioEnabled = true
    getParticipants().firstOrNull { it.isLocalParticipant }?.let { p ->
      updateParticipant(p.copy(isMuted = false))
    }
    participantId?.let { participantId -> launchWithSelf { updateVideoParticipantAudioState(participantId, muted = false) } }
  }

  private fun disableVideo(view: VideoContract2.View) {
    view.disableMyVideo()
    view.disableFlipCameraButton()
    view.hideOwnVideoThumbnail()
    view.setNoVideoButtonSelected(true)
  }

  private fun enableVideo(view: VideoContract2.View) {
    view.enableMyVideo()
    view.enableFlipCameraButton()
    view.showOwnVideoThumbnail()
    view.setNoVideoButtonSelected(false)
  }

  /**
   * notifyServer is false when the room itself disconnected; otherwise the participant is PATCHed
   * as disconnected in a separate coroutine, so the view is torn down without waiting for the
   * request.
   */
  private fun handleCallEnded(notifyServer: Boolean = true) {
    callEnded = true
    if (notifyServer) {
      participantId?.let { participantId -> launch { disconnectVideoParticipant(participantId) } }
    }

    view?.let { view -> view.disconnectFromRoom() }

    showCallEnded()
  }

  private fun showCallEnded() {
    view?.let { view ->
      view.hideLoading()
      view.hideTopSection()
      view.hideControls()
      view.hideOwnVideoThumbnail()
      view.hideParticipantVideo()
      view.hideParticipantMutedMessage()
      view.hideParticipantVideoOffScreen()
      view.showParticipantListButton(false)
      view.showCallEndedScreen()

      // The provider app keeps the ended screen but hides its message.
      if (buildInfo.isProviderApp) {
        view.hideCallEndedMessage()
      }
    }
  }

  /**
   * Only audio-state events are acted on: if this user's participant id is among the event's
   * participants, its server record is re-fetched, which may force the microphone off. Other
   * message types are ignored and malformed JSON is logged.
   */
  override fun dataTrackMessageReceived(messageJson: String) {
    try {
      val dataTrackMessage =
          DataTrackMessage.jsonDeserializer.fromJson(messageJson, DataTrackMessage::class.java)
      when {
        dataTrackMessage is DataTrackMessageEvent && dataTrackMessage.data is AudioStateEvent -> {
          val data = dataTrackMessage.data as AudioStateEvent
          if (data.data.videoParticipants.firstOrNull { it.id == participantId } != null) {
            fetchStateDebounced()
          }
        }
      }
    } catch (e: JsonSyntaxException) {
      Logger.error(e, "Error parsing DataTrack message")
    }
  }

  /**
   * Snapshot copy, so later edits of mutableParticipants do not change what the caller holds.
   */
  private fun getParticipants(): List<ParticipantViewState> {
    return mutableParticipants.toList()
  }

  /**
   * Empty until fetchVideoChannel has stored a channel.
   */
  private fun getMelmenexParticipants(): List<VideoParticipant> {
    return videoChannel?.participants ?: emptyList()
  }

  /**
   * A null sid matches only entries whose sid is null.
   */
  private fun getParticipant(sid: String?): ParticipantViewState? {
    return mutableParticipants.firstOrNull({ it.sid == sid })
  }

  /**
   * Replaces the entry's network quality level; unknown sids are ignored.
   */
  private fun updateNetworkQuality(sid: String?, level: NetworkQualityLevel) {
    this.getParticipant(sid)?.let {
      it.copy(networkQualityLevel = level).run(::updateParticipant)
    }
  }

  /**
   * Replaces the first entry matching predicate, by default the same sid, and recomputes the
   * primary participant, which schedules a redraw. When nothing matches, the state is dropped, so
   * this never adds participants.
   */
  private fun updateParticipant(
      state: ParticipantViewState,
      predicate: (ParticipantViewState) -> Boolean = { it.sid == state.sid }
  ) {
    val index = mutableParticipants.indexOfFirst(predicate)

    if (index > -1) {
      Logger.debug("Updating participant: %s", state)
      mutableParticipants.set(index, state)
      updatePrimaryParticipant()
    }
  }

  private fun updateParticipantVideoTrack(
      participantSid: String?,
      videoTrackViewState: VideoTrackViewState?
  ) {
    mutableParticipants.firstOrNull { it.sid == participantSid }?.let { p ->
      val updatedParticipant = p.copy(videoTrack = videoTrackViewState)
      updateParticipant(updatedParticipant)
    }
  }

  /**
   * A non-null sid clears the current dominant speaker and flags the new one; a null or unknown
   * sid leaves nobody flagged.
   */
  private fun changeDominantSpeaker(sid: String?) {
    Logger.debug("new dominant speaker with sid: %s", sid)
    var isDominantSpeaking = false
    sid?.let { sid ->
      clearDominantSpeaker()

      getParticipant(sid)?.let { dominantParticipant ->
        val participant = dominantParticipant.copy(isDominantSpeaker = true)
        updateParticipant(participant)
        isDominantSpeaking = true
      }
    }
    if (!isDominantSpeaking) {
      clearDominantSpeaker()
    }
  }

  private fun clearDominantSpeaker() {
    mutableParticipants.firstOrNull { it.isDominantSpeaker }?.let { dominantParticipant ->
      val participant = dominantParticipant.copy(isDominantSpeaker = false)
      updateParticipant(participant)
    }
  }

  /**
   * Unpins the pinned entry, then pins the chosen one unless it is the one just unpinned. Example:
   * A pinned, choose A gives nobody pinned; choose B gives A unpinned and B pinned.
   */
  private fun changePinnedParticipant(sid: String?) {
    val oldPinnedParticipant = mutableParticipants.firstOrNull { it.isPinned }
    val updatedPinnedParticipant = oldPinnedParticipant?.copy(isPinned = false)
    updatedPinnedParticipant?.run(::updateParticipant)

    getParticipant(sid)?.let { newPinnedParticipant ->
      if (updatedPinnedParticipant?.sid != newPinnedParticipant.sid) {
        newPinnedParticipant.copy(isPinned = true).run(::updateParticipant)
      }
    }
  }

  /**
   * Applies a server-side mute: a local entry with shouldBeMuted is marked muted and disableAudio
   * turns the microphone off and PATCHes "muted" again. A false flag never turns audio back on
   * here.
   */
  private fun updateMyAudioState() {
    getParticipants().firstOrNull { it.isLocalParticipant }?.let { myParticipant ->
      if (myParticipant.shouldBeMuted) {
        updateParticipant(myParticipant.copy(isMuted = true))
        view?.let(::disableAudio)
      }
    }
  }

  /**
   * After 100 ms, re-fetches the record of the participantId on the local entry, then runs
   * runAfter; a newer call within the window cancels this one and its runAfter.
   */
  private fun fetchStateDebounced(runAfter: (() -> Unit)? = null) {
    fetchStateJob?.cancel()

    fetchStateJob = launchWithSelf {
      delay(100)
      // With no local entry or no participantId on it, nothing is fetched but runAfter still runs.
      getParticipants().firstOrNull { it.isLocalParticipant }?.participantId?.let { participantId ->
        fetchAndUpdateVideoParticipantState(participantId)
      }
      runAfter?.invoke()
    }
  }

  /**
   * Only the last call within 100 ms reaches fetchVideoChannel, and its runAfter runs even when
   * the fetch failed and returned early.
   */
  private fun fetchVideoChannelDebounced(runAfter: (() -> Unit)? = null) {
    fetchVideoChannelJob?.cancel()

    fetchVideoChannelJob = launchWithSelf {
      delay(100)
      fetchVideoChannel()
      runAfter?.invoke()
    }
  }

  /**
   * Branch order matters: ending the call wins over drawing a primary participant, and the
   * waiting-for-appointment state shows only when there is no primary participant and no provider
   * has joined yet.
   */
  internal fun updateView() {
    view?.run {
      val allParticipantStates = getParticipants()
      val primaryParticipant = primaryParticipant
      // True when any listed entry is a provider.
      val participantIsInCall = allParticipantStates.any(ParticipantViewState::isProvider)
      val videoChannel = this@VideoPresenter2.videoChannel
      updateParticipantList(allParticipantStates)
      when {
        // Example: a provider was seen earlier and the last provider entry was just removed, so
        // the call ends and the server is notified.
        providerJoined && !participantIsInCall -> handleCallEnded()
        primaryParticipant != null -> {
          if (appointmentId != null) {
            hideJoinedAppointment()
          }
          setTopParticipantName(primaryParticipant.name ?: "")
          setParticipantNoVideoName(primaryParticipant.name ?: "")
          setParticipantNoVideoOrgName(videoChannel?.organizationDisplayName ?: "")
          showParticipantMuteIcon(primaryParticipant.isMuted)
          if (primaryParticipant.photo != primaryPhoto) {
            setParticipantNoVideoPhoto(primaryParticipant.photo)
            primaryPhoto = primaryParticipant.photo
          }
          // Video shows only when there is a track and Twilio reports it enabled; otherwise the
          // placeholder with name, organization and photo is shown.
          if (primaryParticipant.videoTrack != null &&
              primaryParticipant.videoTrack.videoTrack.isEnabled) {
            hideParticipantVideoOffScreen()
            showTopSection()
            showParticipantVideo(primaryParticipant.videoTrack.videoTrack)
          } else {
            hideTopSection()
            hideParticipantVideo()
            showParticipantVideoOffScreen()
          }
        }
        appointmentId != null && providerJoined == false -> showJoinedAppointment()
      }
    }
  }

  // region PRIVATE HELPERS
  private fun determinePrimaryParticipant(): ParticipantViewState? {
    // Priority: pinned, then dominant speaker, then the current primary if still listed, then the
    // first remote entry. When none match, for example only an unflagged local entry and no
    // earlier primary, the result is null.
    return this.getParticipants().firstOrNull({ it.isPinned })
        ?: this.getParticipants().firstOrNull({ it.isDominantSpeaker })
            ?: this.getParticipants().firstOrNull({ it.sid == primaryParticipant?.sid })
                ?: this.getParticipants().firstOrNull({!it.isLocalParticipant})
  }

  /**
   * Runs after every participant change; the redraw is debounced, so bursts of updates draw once.
   */
  private fun updatePrimaryParticipant() {
    primaryParticipant = retrievePrimaryParticipant()
    updateViewDebounced()
    Logger.debug("Participant Cache: " + mutableParticipants)
    Logger.debug("Primary Participant: " + primaryParticipant)
  }

  private fun updateViewDebounced(runAfter: (() -> Unit)? = null) {
    updateViewJob?.cancel()

    updateViewJob = launchWithSelf {
      delay(100)
      updateView()
      runAfter?.invoke()
    }
  }

  /**
   * Once true it stays true; otherwise it becomes true as soon as any listed entry is a provider.
   */
  private fun updateCallState() {
    if (providerJoined) return
    providerJoined = getParticipants().any { it.isProvider }
  }
  // endregion

  // region HTTP CALLS
  internal suspend fun fetchVideoChannel() {
    // Tells which channel participant is this user and which is another provider.
    val individualId = prefs.individualId
    val videoChannel =
        try {
          courier.getVideoChannel(id = channelId).await()
        } catch (e: CancellationException) {
          throw e
        } catch (e: Throwable) {
          view?.let { view ->
            view.showErrorMessage(localize(R.string.somethingWentWrongLoadingVideoChat)) {
               retryFetchVideoChannel()
            }
          }
          recordEvent(ApiError(e))
          return
        }

    this.videoChannel = videoChannel.data.attributes as VideoChannel
    // participantId keeps its old value when this user is not in the channel.
    videoChannel.data.attributes.participants
        .find { individualId == it.individualId }
        ?.let { participant -> participantId = participant.id }

    // The first non-self participant with accountType "provider" names the appointment and the
    // ended-call screen.
    videoChannel.data.attributes.participants
        .firstOrNull { participant ->
          participant.individualId != individualId && participant.accountType == "provider"
        }
        ?.let { provider ->
          view?.let { view ->
            view.setAppointmentName("${provider.firstName} ${provider.lastName}")
            view.setCallEndedParticipantName("${provider.firstName} ${provider.lastName}")
            view.setCallEndedParticipantPhoto(provider.photo)
          }
        }

    // After the merge, the provider latch, primary participant and forced mute are refreshed
    // before the redraw.
    mutableParticipants =
        mergeParticipantStates(mutableParticipants, videoChannel.data.attributes.participants)
            .toMutableList()
    updateCallState()
    updatePrimaryParticipant()
    updateMyAudioState()
    updateViewDebounced()
  }

  /**
   * On failure no connection is attempted: an error is shown and the screen goes straight to the
   * ended state.
   */
  private suspend fun fetchVideoChannelCredentials(channelId: String) {
    val credentials =
        try {
          courier.getVideoChannelCredentials(id = channelId, individualId = prefs.individualId).await()
        } catch (e: Throwable) {
          view?.let { view -> view.showGenericError(localize(R.string.genericErrorContextVideoCreds)) }
          showCallEnded()
          recordEvent(ApiError(e))
          return
        }

    accessToken = credentials.accessToken
    view?.let{ view -> view.connectToRoom(credentials.accessToken) }
  }

  /**
   * Sets shouldBeMuted on the entry whose participantId equals the returned id. updateMyAudioState
   * then turns the microphone off if that entry is this user. On a request error, only an ApiError
   * is recorded.
   */
  internal suspend fun fetchAndUpdateVideoParticipantState(participantId: String) {
    val videoParticipant =
        try {
          courier.getVideoParticipant(id = participantId).await()
        } catch (e: Throwable) {
          recordEvent(ApiError(e))
          return
        }
    mutableParticipants.firstOrNull { it.participantId == videoParticipant.data.id }?.let { p ->
      val participant = videoParticipant.data.attributes
      // Only the exact value "muted" counts; any other state clears the flag.
      val isMuted = participant.audioState == "muted"

      updateParticipant(p.copy(shouldBeMuted = isMuted))
    }
    updateMyAudioState()
    updateViewDebounced()
  }

  internal suspend fun updateVideoParticipantAudioState(participantId: String, muted: Boolean) {
    // muted true gives "muted", false gives "unmuted".
    val audioState = "${if (muted) "" else "un"}muted"

    val videoParticipant = VideoParticipant(audioState = audioState)
    val data = Record(type = "video-participants", id = participantId, attributes = videoParticipant)
    val transform = PatchRequest(data)

    // When the PATCH fails nothing is broadcast, so other clients only hear of changes the server
    // stored.
    try {
      courier.updateVideoParticipant(id = participantId, body = transform).await()
    } catch (e: Throwable) {
      recordEvent(ApiError(e))
      return
    }

    // Receivers re-fetch their own record when their id is listed here, as
    // dataTrackMessageReceived does; the event carries the clock's current time in server format,
    // and nothing is sent without a view.
    val participantStates = listOf(ParticipantState(participantId, audioState))
    val mediaState = AudioState(participantStates)
    val dataTrackMessage = AudioStateEvent(mediaState, "audio-state")

    val timestamp = tardis.now().formatServerDateTimeInZone(tardis)
    val dataTrackMessageEvent =
        DataTrackMessageEvent(dataTrackMessage, participantId, timestamp, "event", "0.1")

    try {
      view?.let { view ->
        val serializedMessage: String = DataTrackMessage.jsonSerializer.toJson(dataTrackMessageEvent)
        view.sendMessageOnDataTrack(serializedMessage)
      }
    } catch (e: JsonParseException) {
      Logger.error(e, "Error writing DataTrack message")
    }
  }

  /**
   * PATCHes disconnected = true; a failure is only recorded.
   */
  private suspend fun disconnectVideoParticipant(participantId: String) {
    val videoParticipant = VideoParticipant(disconnected = true)
    val data = Record(type = "video-participants", id = participantId, attributes = videoParticipant)
    val transform = PatchRequest(data)

    try {
      courier.updateVideoParticipant(id = participantId, body = transform).await()
    } catch (e: Throwable) {
      recordEvent(ApiError(e))
    }
  }

  private fun mergeParticipantStates(
      myParticipantStates: List<ParticipantViewState>,
      videoParticipants: List<VideoParticipant>
  ): List<ParticipantViewState> {
    // Example: states with individualIds a, b and null plus channel records for a and c yield just
    // a, refreshed from its record. b and the null entry are dropped, and c is not added.
    val melmenexParticipantIndividualIds = myParticipantStates.mapNotNull { it.individualId }

    val melmenexParticipantsByIndividualId = videoParticipants
        .filter { it.individualId in melmenexParticipantIndividualIds }
        .associateBy { it.individualId }

    // Order of the states is kept; if the channel lists an individualId twice, associateBy keeps
    // the later record.
    return myParticipantStates.mapNotNull { myParticipant ->
      melmenexParticipantsByIndividualId[myParticipant.individualId]
          ?.let { melmenexParticipant -> myParticipant.updateWithMelmenexState(melmenexParticipant) }
    }
  }
  // endregion

  private fun retrievePrimaryParticipant(): ParticipantViewState? {
    return determinePrimaryParticipant()
  }

  /**
   * Retry action of the channel error prompt; it goes through the same 100 ms debounce with no
   * follow-up step.
   */
  internal fun retryFetchVideoChannel() {
    fetchVideoChannelDebounced()
  }
}
