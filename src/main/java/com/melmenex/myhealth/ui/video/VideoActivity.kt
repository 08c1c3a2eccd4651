/*
 * Runs a one-to-one video call screen. It is the passive view of a VideoContract presenter and
 * also the Twilio Video room and remote-participant listener. The presenter is reached only
 * through getPresenter: it decides what to show and calls back into the view methods here. SDK
 * events such as onConnected, participant joins and track subscriptions are forwarded to it, and
 * setupView wires every button to it. Shared state is the room, the local participant, the local
 * audio and video tracks and the identity of the single followed remote participant. The audio
 * mode, audio focus and volume stream are taken when connecting and given back on disconnect or
 * connect failure, while onResume re-creates the camera track that onPause drops.
 */
package com.melmenex.myhealth.ui.video

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import camera.SwitchableCapturer
import com.melmenex.myhealth.ui.base.BaseActivity
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.disableView
import com.melmenex.myhealth.util.enableView
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.loadBase64Image
import com.melmenex.myhealth.util.showToast
import com.centivo.participant.R
import com.google.android.material.snackbar.Snackbar
import com.twilio.video.ConnectOptions
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalParticipant
import com.twilio.video.LocalVideoTrack
import com.twilio.video.RemoteAudioTrack
import com.twilio.video.RemoteAudioTrackPublication
import com.twilio.video.RemoteDataTrack
import com.twilio.video.RemoteDataTrackPublication
import com.twilio.video.RemoteParticipant
import com.twilio.video.RemoteVideoTrack
import com.twilio.video.RemoteVideoTrackPublication
import com.twilio.video.Room
import com.twilio.video.TwilioException
import com.twilio.video.Video
import com.twilio.video.VideoTextureView
import com.twilio.video.VideoTrack
import java.util.Collections
import javax.inject.Inject
import logging.Logger
import permissions.PermissionStatus

/**
 * Video.connect registers this activity as the room listener, and addRemoteParticipant registers
 * it as each remote participant's listener, so both groups of SDK callbacks below land in this one
 * class.
 */
class VideoActivity : BaseActivity(), VideoContract.View, Room.Listener, RemoteParticipant.Listener {

    companion object {
        /**
         * Keys shared by createIntent and onCreate; renaming one side without the other silently
         * loses the value.
         */
        private const val EXTRA_CHANNEL_ID = "channel-id"
        private const val EXTRA_ACCESS_TOKEN = "access-token"
        private const val EXTRA_APPOINTMENT_ID = "appointment-id"

        /**
         * Resource pairs used only by setSelected: the selected background and tint go together,
         * as do the normal ones.
         */
        private val BACKGROUND = R.drawable.video_chat_control_background
        private val BACKGROUND_SELECTED = R.drawable.video_chat_control_background_selected
        private val TINT = R.color.dusk_blue
        private val TINT_SELECTED = R.color.white

        /**
         * channelId is always written. A null accessToken or appointmentId is left out entirely,
         * and onCreate then reads it back as null.
         */
        fun createIntent(ctx: Context, channelId: String, accessToken: String? = null, appointmentId: String? = null) =
            Intent(ctx, VideoActivity::class.java)
                .apply {
                    putExtra(EXTRA_CHANNEL_ID, channelId)
                    accessToken?.let { putExtra(EXTRA_ACCESS_TOKEN, it) }
                    appointmentId?.let { putExtra(EXTRA_APPOINTMENT_ID, it) }
                }
    }

    /**
     * Filled by di.injectVideoActivity in onCreate. getPresenter checks isInitialized, so events
     * that arrive before injection are dropped instead of throwing
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var injectedPresenter: VideoPresenter

    /**
     * Launch values read once in onCreate and passed to the presenter on every attach. channelId
     * falls back to an empty string when the extra is missing.
     */
    private var channelId = ""
    private var accessToken: String? = null
    private var appointmentId: String? = null
    /**
     * True only until the end of the first onResume, so attach receives true once per activity
     * instance and false on every later resume.
     */
    private var firstTime = true

    /**
     * Kept so releaseAudioFocus can abandon the very request made on API 26 and above; on older
     * versions it stays null.
     */
    private var audioFocusRequest: AudioFocusRequest? = null
    private var localAudioTrack: LocalAudioTrack? = null
    private var localVideoTrack: LocalVideoTrack? = null
    /**
     * Set by publishVideoTrack and never cleared in this class. onResume uses it to rebuild the
     * camera track that onPause released, so video only comes back if the user had published it
     * before.
     */
    private var localVideoTrackExisted = false
    /**
     * Non-null from connectToRoom until onDisconnected or onConnectFailure.
     */
    private var room: Room? = null
    /**
     * Identity of the one remote participant this screen follows. Each join overwrites it, so a
     * later joiner replaces an earlier one, and removeRemoteParticipant ignores departures of
     * anyone else.
     */
    private var participantIdentity: String? = null
    /**
     * Taken from the room in onConnected and cleared in onDisconnected. While it is null, every
     * publishTrack and unpublishTrack call is skipped through ?., so tracks made before connecting
     * reach the room only through ConnectOptions.
     */
    private var localParticipant: LocalParticipant? = null

    /**
     * Created on first use, when the activity already has a context to ask for the system service.
     */
    private val audioManager: AudioManager by lazy { getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    /**
     * One camera source shared by every LocalVideoTrack created here, so flipCamera affects
     * whichever track is current and a rebuilt track keeps the chosen camera.
     */
    private val cameraCapturer: SwitchableCapturer by lazy { SwitchableCapturer(this) }

    /**
     * Saved by enableAudioFocus(true) and written back by enableAudioFocus(false). The initial 0
     * equals AudioManager.MODE_NORMAL, and that is what gets restored if no save ever happened.
     */
    private var previousAudioMode: Int = 0
    /**
     * Null until enableVolumeControl(true) runs, so a restore before any save leaves
     * volumeControlStream unchanged.
     */
    private var previousVolumeControlStream: Int? = null

    /**
     * Called both for a participant already present at onConnected and for later joins. Setting
     * this activity as the participant's listener is what makes the track callbacks below fire for
     * them.
     */
    private fun addRemoteParticipant(remoteParticipant: RemoteParticipant) {
        participantIdentity = remoteParticipant.identity
        log("Participant $participantIdentity joined")
        remoteParticipant.setListener(this)
        getPresenter()?.participantJoinedRoom()
    }

    /**
     * Sends the remote frames to the main texture view, unmirrored. If the view is missing, the
     * track gets no sink and nothing is drawn.
     */
    private fun addRemoteParticipantVideo(videoTrack: VideoTrack) {
        getPrimaryVideoTextureView()?.let {
            it.setMirror(false)
            videoTrack.addSink(it)
        }
    }

    /**
     * Also clears the device-wide microphone mute. disableMyAudio sets that mute on the
     * AudioManager, so without this it would outlast the call.
     */
    private fun destroyAudioTrack() {
        localAudioTrack?.let {
            it.release()
            it.enable(false)
        }
        audioManager.isMicrophoneMute = false
        localAudioTrack = null
    }

    /**
     * Nulls the field so the next publishVideoTrack or onResume creates a fresh track instead of
     * reusing a released one.
     */
    private fun destroyVideoTrack() {
        localVideoTrack?.let {
            it.release()
            it.enable(false)
        }
        localVideoTrack = null
    }

    /**
     * Saves the current mode before switching to MODE_IN_COMMUNICATION, so the false branch can
     * restore it. Calls must pair true then false: a second true before a false would save the
     * call mode and lose the original. connectToRoom's room check keeps them paired.
     */
    private fun enableAudioFocus(enable: Boolean) {
        if (enable) {
            previousAudioMode = audioManager.mode
            requestAudioFocus()
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        } else {
            audioManager.mode = previousAudioMode
            releaseAudioFocus()
        }
    }

    /**
     * During the call, the hardware volume keys adjust the voice-call stream. The false branch
     * restores the saved stream only if one was saved.
     */
    private fun enableVolumeControl(enable: Boolean) {
        if (enable) {
            previousVolumeControlStream = volumeControlStream
            volumeControlStream = AudioManager.STREAM_VOICE_CALL
        } else {
            previousVolumeControlStream?.let { volumeControlStream = it }
        }
    }

    /**
     * Every view getter below follows this pattern. It looks the id up on each call and yields
     * null when the view is absent or has another type. Callers all use ?., so a layout lacking a
     * view turns the matching action into a no-op rather than a crash.
     */
    private fun getAppointmentFirstMessageTextView() = try {
        findViewById<View?>(R.id.activityVideoAppointmentFirstMessage) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getAppointmentLayout() = try {
        findViewById<View?>(R.id.activityVideoAppointment) as? LinearLayout
    } catch (e: ClassCastException) {
        null
    }

    private fun getAppointmentSecondMessageEndTextView() = try {
        findViewById<View?>(R.id.activityVideoAppointmentSecondMessageEnd) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getAppointmentSecondMessageNameTextView() = try {
        findViewById<View?>(R.id.activityVideoAppointmentSecondMessageName) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getCallEndedAvatarImageView() = try {
        findViewById<View?>(R.id.activityVideoCallEndedAvatar) as? ImageView
    } catch (e: ClassCastException) {
        null
    }

    private fun getCallEndedLinearLayout() = try {
        findViewById<View?>(R.id.activityVideoCallEndedContainer) as? LinearLayout
    } catch (e: ClassCastException) {
        null
    }

    private fun getCallEndedMessageTextView() = try {
        findViewById<View?>(R.id.activityVideoCallEndedMessage) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getCallEndedNameTextView() = try {
        findViewById<View?>(R.id.activityVideoCallEndedName) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getCallEndedOkayButtonView() = try {
        findViewById<View?>(R.id.activityVideoCallEndedOkay) as? ButtonView
    } catch (e: ClassCastException) {
        null
    }

    private fun getCallEndedOrgNameTextView() = try {
        findViewById<View?>(R.id.activityVideoCallEndedOrg) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getContainerFrameLayout() = try {
        findViewById<View?>(R.id.activityVideoContainer) as? FrameLayout
    } catch (e: ClassCastException) {
        null
    }

    private fun getControlsConstraintLayout() = try {
        findViewById<View?>(R.id.activityVideoControls) as? ConstraintLayout
    } catch (e: ClassCastException) {
        null
    }

    private fun getEndCallImageButton() = try {
        findViewById<View?>(R.id.activityVideoEndCall) as? ImageButton
    } catch (e: ClassCastException) {
        null
    }

    private fun getFlipCameraImageButton() = try {
        findViewById<View?>(R.id.activityVideoFlipCamera) as? ImageButton
    } catch (e: ClassCastException) {
        null
    }

    private fun getLoadingLayout() = try {
        findViewById<View?>(R.id.activityVideoLoading) as? LinearLayout
    } catch (e: ClassCastException) {
        null
    }

    private fun getLoadingMessageTextView() = try {
        findViewById<View?>(R.id.activityVideoLoadingMessage) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getMuteImageButton() = try {
        findViewById<View?>(R.id.activityVideoMute) as? ImageButton
    } catch (e: ClassCastException) {
        null
    }

    private fun getParticipantMutedLinearLayout() = try {
        findViewById<View?>(R.id.activityVideoParticipantMicToggleWrapper) as? LinearLayout
    } catch (e: ClassCastException) {
        null
    }

    private fun getParticipantMutedTextView() = try {
        findViewById<View?>(R.id.activityVideoParticipantMicToggleText) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getParticipantNoVideoAvatarImageView() = try {
        findViewById<View?>(R.id.activityVideoNoVideoAvatar) as? ImageView
    } catch (e: ClassCastException) {
        null
    }

    private fun getParticipantNoVideoLinearLayout() = try {
        findViewById<View?>(R.id.activityVideoNoVideoContainer) as? LinearLayout
    } catch (e: ClassCastException) {
        null
    }

    private fun getParticipantNoVideoNameTextView() = try {
        findViewById<View?>(R.id.activityVideoNoVideoName) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getParticipantNoVideoOrgNameTextView() = try {
        findViewById<View?>(R.id.activityVideoNoVideoOrg) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    /**
     * Null until injection has run in onCreate. Every presenter call in this class goes through
     * ?., so early events are dropped rather than queued.
     */
    private fun getPresenter(): VideoContract.Presenter? =
        if (::injectedPresenter.isInitialized) injectedPresenter else null

    /**
     * Main view for the remote participant's video; the user's own camera goes to the thumbnail
     * view instead.
     */
    private fun getPrimaryVideoTextureView() = try {
        findViewById<View?>(R.id.activityVideoPrimary) as? VideoTextureView
    } catch (e: ClassCastException) {
        null
    }

    private fun getSpeakerImageButton() = try {
        findViewById<View?>(R.id.activityVideoSpeaker) as? ImageButton
    } catch (e: ClassCastException) {
        null
    }

    private fun getStopVideoImageButton() = try {
        findViewById<View?>(R.id.activityVideoStopVideo) as? ImageButton
    } catch (e: ClassCastException) {
        null
    }

    private fun getThumbnailVideoFrameLayout() = try {
        findViewById<View?>(R.id.activityVideoThumbnailWrapper) as? FrameLayout
    } catch (e: ClassCastException) {
        null
    }

    private fun getThumbnailVideoTextureView() = try {
        findViewById<View?>(R.id.activityVideoThumbnail) as? VideoTextureView
    } catch (e: ClassCastException) {
        null
    }

    private fun getTopLinearLayout() = try {
        findViewById<View?>(R.id.activityVideoTop) as? LinearLayout
    } catch (e: ClassCastException) {
        null
    }

    private fun getTopParticipantNameBetterTextView() = try {
        findViewById<View?>(R.id.activityVideoParticipantName) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getTopTimerChronometer() = try {
        findViewById<View?>(R.id.activityVideoTimer) as? Chronometer
    } catch (e: ClassCastException) {
        null
    }

    /**
     * Every debug message goes through here with a fixed prefix, logged at error level.
     */
    private fun log(log: String) {
        Logger.e("ARM_DEBUG: $log")
    }

    /**
     * Scans the output devices for a wired headset or wired headphones. When none is found, it
     * goes through the same presenter path as tapping the speaker button, so the presenter keeps
     * the button state in step. With a headset plugged in, the audio route is left alone. It runs
     * once per connect, from onConnected.
     */
    private fun maybeEnableSpeakerMode() {
        val audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
        var wiredHeadsetOn = false
        for (device in audioDevices) {
            if (listOf(
                    AudioDeviceInfo.TYPE_WIRED_HEADSET,
                    AudioDeviceInfo.TYPE_WIRED_HEADPHONES
            ).contains(device.type)) {
                wiredHeadsetOn = true
            }
        }
        if (!wiredHeadsetOn) {
            getPresenter()?.speakerClicked()
        }
    }

    /**
     * Mirrors requestAudioFocus. On API 26 and above it abandons the stored request; below that it
     * abandons with a null listener, matching the request that was made with null.
     */
    private fun releaseAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
        } else {
            @Suppress("DEPRECATION")
            audioManager.abandonAudioFocus(null)
        }
    }

    /**
     * Detaches the main view from the track so it stops receiving that track's frames.
     */
    private fun removeParticipantVideo(videoTrack: VideoTrack) {
        getPrimaryVideoTextureView()?.let { videoTrack.removeSink(it) }
    }

    /**
     * Returns early for anyone but the followed participant. Otherwise it detaches only their
     * first video publication, and only if it was subscribed, then tells the presenter.
     * participantIdentity is not cleared here.
     */
    private fun removeRemoteParticipant(remoteParticipant: RemoteParticipant) {
        log("Participant ${remoteParticipant.identity} left")
        if (remoteParticipant.identity != participantIdentity) return

        remoteParticipant.remoteVideoTracks.firstOrNull()?.let { pub ->
            if (pub.isTrackSubscribed) { pub.remoteVideoTrack?.let { removeParticipantVideo(it) } }
        }
        getPresenter()?.participantLeftRoom()
    }

    /**
     * Asks for transient focus for voice communication. On API 26 and above, the request allows
     * delayed gain, has an empty change listener and is kept in audioFocusRequest for release.
     * Older versions use the stream-based call with STREAM_VOICE_CALL.
     */
    private fun requestAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val playbackAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
            audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(playbackAttributes)
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener { }
                .build()
            audioFocusRequest?.let { audioManager.requestAudioFocus(it) }
        } else {
            @Suppress("DEPRECATION")
            audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        }
    }

    /**
     * Used only by the speaker button. The mute and stop-video buttons swap their image and use
     * the negative background instead.
     */
    private fun setSelected(button: ImageButton, selected: Boolean) {
        @ColorRes val tint = if (selected) TINT_SELECTED else TINT
        @DrawableRes val background = if (selected) BACKGROUND_SELECTED else BACKGROUND
        button.setBackgroundResource(background)
        button.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, tint))
    }

    /**
     * Called once from onCreate, after setContentView, so the views exist. It fills the fixed
     * localized texts and routes every control to a presenter call. No click changes view state
     * directly; the view waits for the presenter to call back.
     */
    private fun setupView() {
        getAppointmentFirstMessageTextView()?.text = localize(R.string.videoAppointmentJoinedMessage)
        getAppointmentSecondMessageEndTextView()?.text = localize(R.string.videoAppointmentJoinedMessageEnd)
        getLoadingMessageTextView()?.text = localize(R.string.videoCallLoading)

        getFlipCameraImageButton()?.setOnClickListener { getPresenter()?.flipVideoClicked() }
        getStopVideoImageButton()?.setOnClickListener { getPresenter()?.stopVideoClicked() }
        getMuteImageButton()?.setOnClickListener { getPresenter()?.muteClicked() }
        getSpeakerImageButton()?.setOnClickListener { getPresenter()?.speakerClicked() }
        getEndCallImageButton()?.setOnClickListener { getPresenter()?.hangUpClicked() }
        getCallEndedOkayButtonView()?.setOnClickListener { getPresenter()?.okayClicked() }
    }

    /**
     * Finishing the activity leads to onDestroy, which leaves the room and drops the local tracks.
     */
    override fun close() {
        finish()
    }

    /**
     * The null check stops a second connection while one is open or pending. room is set from
     * Video.connect at once, before onConnected, and cleared in onDisconnected or onConnectFailure.
     * Audio focus and the call volume stream are taken before connecting and given back there.
     */
    override fun connectToRoom(accessToken: String) {
        if (room == null) {
            enableAudioFocus(true)
            enableVolumeControl(true)
            val connectOptionsBuilder = ConnectOptions.Builder(accessToken)
                .apply {
                    // Tracks that already exist are sent with the connect request, because
                    // localParticipant is still null until onConnected and publishTrack would be
                    // skipped. A track created before connecting would otherwise never reach the
                    // room.
                    localAudioTrack?.let { audioTracks(Collections.singletonList(it)) }
                    localVideoTrack?.let { videoTracks(Collections.singletonList(it)) }
                }

            room = Video.connect(this, connectOptionsBuilder.build(), this)
        }
    }

    override fun disableFlipCameraButton() {
        getFlipCameraImageButton()?.disableView()
    }

    /**
     * Mutes both the track and the device microphone; enableMyAudio and destroyAudioTrack clear
     * the device mute again.
     */
    override fun disableMyAudio() {
        localAudioTrack?.enable(false)
        audioManager.isMicrophoneMute = true
    }

    override fun disableMyVideo() {
        localVideoTrack?.enable(false)
    }

    override fun disableSpeakerMode() {
        audioManager.isSpeakerphoneOn = false
    }

    /**
     * Leaves the room and drops the local tracks at once. Restoring the audio mode and volume
     * stream and clearing room are left to onDisconnected. Also called from onDestroy.
     */
    override fun disconnectFromRoom() {
        room?.disconnect()
        destroyAudioTrack()
        destroyVideoTrack()
    }

    override fun enableFlipCameraButton() {
        getFlipCameraImageButton()?.enableView()
    }

    /**
     * Undoes disableMyAudio: the track is re-enabled and the device-wide mute is cleared.
     */
    override fun enableMyAudio() {
        localAudioTrack?.enable(true)
        audioManager.isMicrophoneMute = false
    }

    override fun enableMyVideo() {
        localVideoTrack?.enable(true)
    }

    override fun enableSpeakerMode() {
        audioManager.isSpeakerphoneOn = true
    }

    /**
     * Switches the capturer, then mirrors the self preview only when the front camera is now
     * selected.
     */
    override fun flipCamera() {
        cameraCapturer.switchCamera()
        getThumbnailVideoTextureView()?.setMirror(cameraCapturer.isFrontCameraSelected())
    }

    override fun getCameraPermission() = permissions.checkPermission(Manifest.permission.CAMERA)

    override fun getMicrophonePermission() =
        permissions.checkPermission(Manifest.permission.RECORD_AUDIO)

    override fun hideCallEndedMessage() {
        getCallEndedMessageTextView()?.hideView()
    }

    override fun hideCallEndedScreen() {
        getCallEndedLinearLayout()?.hideView()
    }

    override fun hideControls() {
        getControlsConstraintLayout()?.hideView()
    }

    /**
     * Returns the thumbnail to the small corner form: 94 by 138 dp at the top end, 82 dp from the
     * top and 13 dp from the side. showJoinedAppointment sets the large centred form, and these
     * two methods alternate it.
     */
    override fun hideJoinedAppointment() {
        getAppointmentLayout()?.hideView()

        getThumbnailVideoFrameLayout()?.let {
            (it.layoutParams as? FrameLayout.LayoutParams)?.let { layoutParams ->
                layoutParams.width = it.dpToPxInt(94)
                layoutParams.height = it.dpToPxInt(138)
                layoutParams.gravity = Gravity.TOP or Gravity.END
                layoutParams.topMargin = it.dpToPxInt(82)
                layoutParams.marginEnd = it.dpToPxInt(13)
                layoutParams.rightMargin = it.dpToPxInt(13)
            }
        }
    }

    /**
     * Hides only the loading layout; the call screen behind it stays as it is.
     */
    override fun hideLoading() {
        getLoadingLayout()?.hideView()
    }

    override fun hideOwnVideoThumbnail() {
        getThumbnailVideoFrameLayout()?.hideView()
    }

    override fun hideParticipantMutedMessage() {
        getParticipantMutedLinearLayout()?.hideView()
    }

    override fun hideParticipantVideo() {
        getPrimaryVideoTextureView()?.hideView()
    }

    override fun hideParticipantVideoOffScreen() {
        getParticipantNoVideoLinearLayout()?.hideView()
    }

    override fun hideTopSection() {
        getTopLinearLayout()?.hideView()
    }

    /**
     * Remote audio state reaches the presenter as participantAudioChanged. Disable and unsubscribe
     * report false, enable reports true, and subscribe reports the track's current state, since a
     * track can arrive already muted.
     */
    override fun onAudioTrackDisabled(
        remoteParticipant: RemoteParticipant,
        remoteAudioTrackPublication: RemoteAudioTrackPublication
    ) {
        log("participant: onAudioTrackDisabled")
        getPresenter()?.participantAudioChanged(false)
    }

    override fun onAudioTrackEnabled(
        remoteParticipant: RemoteParticipant,
        remoteAudioTrackPublication: RemoteAudioTrackPublication
    ) {
        getPresenter()?.participantAudioChanged(true)
    }

    override fun onAudioTrackPublished(
        remoteParticipant: RemoteParticipant,
        remoteAudioTrackPublication: RemoteAudioTrackPublication
    ) {
        log("participant: onAudioTrackPublished")
    }

    override fun onAudioTrackSubscribed(
        remoteParticipant: RemoteParticipant,
        remoteAudioTrackPublication: RemoteAudioTrackPublication,
        remoteAudioTrack: RemoteAudioTrack
    ) {
        log("participant: onAudioTrackSubscribed")
        // The subscribed track may already be disabled, so its actual state is passed on rather
        // than assuming true.
        getPresenter()?.participantAudioChanged(remoteAudioTrack.isEnabled)
    }

    override fun onAudioTrackSubscriptionFailed(
        remoteParticipant: RemoteParticipant,
        remoteAudioTrackPublication: RemoteAudioTrackPublication,
        twilioException: TwilioException
    ) {
        log("participant: onAudioTrackSubscriptionFailed")
    }

    override fun onAudioTrackUnpublished(
        remoteParticipant: RemoteParticipant,
        remoteAudioTrackPublication: RemoteAudioTrackPublication
    ) {
        log("participant: onAudioTrackUnpublished")
    }

    override fun onAudioTrackUnsubscribed(
        remoteParticipant: RemoteParticipant,
        remoteAudioTrackPublication: RemoteAudioTrackPublication,
        remoteAudioTrack: RemoteAudioTrack
    ) {
        log("participant: onAudioTrackUnsubscribed")
        getPresenter()?.participantAudioChanged(false)
    }

    /**
     * Undoes what connectToRoom set up: room, audio focus and volume stream. Unlike
     * onDisconnected, it neither stops the timer nor sends the call-ended broadcast, because
     * onConnected never ran.
     */
    override fun onConnectFailure(room: Room, e: TwilioException) {
        log("room: onConnectFailure")

        this.room = null

        enableAudioFocus(false)
        enableVolumeControl(false)

        getPresenter()?.disconnectedFromRoom()
    }

    /**
     * Stores the room and its local participant, so later publishTrack calls reach the room. Only
     * the first remote participant already present is followed. The timer starts and the speaker
     * check runs before the presenter hears of the connection.
     */
    override fun onConnected(room: Room) {
        log("room: onConnected")

        this@VideoActivity.room = room
        localParticipant = room.localParticipant
        log("Connected to ${room.name}")
        title = room.name

        room.remoteParticipants.firstOrNull()?.let { addRemoteParticipant(it) }

        getTopTimerChronometer()?.start()

        maybeEnableSpeakerMode()

        getPresenter()?.connectedToRoom()
    }

    /**
     * Injection must come before setupView, because the click handlers and all later callbacks go
     * through the presenter. The layout must be set before any view lookup. The intent values are
     * only stored here; the presenter receives them in onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        di.injectVideoActivity(this)

        window.statusBarColor = ContextCompat.getColor(this, R.color.dark_grey_80)

        setContentView(R.layout.activity_video)

        channelId = intent.getStringExtra(EXTRA_CHANNEL_ID) ?: ""
        accessToken = intent.getStringExtra(EXTRA_ACCESS_TOKEN)
        appointmentId = intent.getStringExtra(EXTRA_APPOINTMENT_ID)

        setupView()
    }

    override fun onDataTrackPublished(
        remoteParticipant: RemoteParticipant,
        remoteDataTrackPublication: RemoteDataTrackPublication
    ) {
        log("participant: onDataTrackPublished")
    }

    override fun onDataTrackSubscribed(
        remoteParticipant: RemoteParticipant,
        remoteDataTrackPublication: RemoteDataTrackPublication,
        remoteDataTrack: RemoteDataTrack
    ) {
        log("participant: onDataTrackSubscribed")
    }

    override fun onDataTrackSubscriptionFailed(
        remoteParticipant: RemoteParticipant,
        remoteDataTrackPublication: RemoteDataTrackPublication,
        twilioException: TwilioException
    ) {
        log("participant: onDataTrackSubscriptionFailed")
    }

    override fun onDataTrackUnpublished(
        remoteParticipant: RemoteParticipant,
        remoteDataTrackPublication: RemoteDataTrackPublication
    ) {
        log("participant: onDataTrackUnpublished")
    }

    override fun onDataTrackUnsubscribed(
        remoteParticipant: RemoteParticipant,
        remoteDataTrackPublication: RemoteDataTrackPublication,
        remoteDataTrack: RemoteDataTrack
    ) {
        log("participant: onDataTrackUnsubscribed")
    }

    /**
     * Leaves the room and releases the local tracks before the activity goes away.
     */
    override fun onDestroy() {
        disconnectFromRoom()
        super.onDestroy()
    }

    /**
     * Clearing room lets a later connectToRoom connect again. The local broadcast carries no
     * extras and is sent on every disconnect, including one started by disconnectFromRoom.
     */
    override fun onDisconnected(room: Room, e: TwilioException?) {
        log("room: onDisconnected")

        localParticipant = null
        this.room = null

        enableAudioFocus(false)
        enableVolumeControl(false)

        getTopTimerChronometer()?.stop()

        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("VideoCallEnded"))
        getPresenter()?.disconnectedFromRoom()
    }

    override fun onParticipantConnected(room: Room, remoteParticipant: RemoteParticipant) {
        log("room: onParticipantConnected")
        addRemoteParticipant(remoteParticipant)
    }

    override fun onParticipantDisconnected(room: Room, remoteParticipant: RemoteParticipant) {
        log("room: onParticipantDisconnected")
        removeRemoteParticipant(remoteParticipant)
    }

    /**
     * Stops publishing and releases the camera track while the screen is not in front.
     * localVideoTrackExisted stays true, so onResume rebuilds the track; the audio track is kept
     * as it is.
     */
    override fun onPause() {
        localVideoTrack?.let { track ->
            localParticipant?.unpublishTrack(track)
            localVideoTrack?.release()
            localVideoTrack = null
        }
        super.onPause()
    }

    /**
     * Reconnection and recording events are received but ignored.
     */
    override fun onReconnected(room: Room) {}

    override fun onReconnecting(room: Room, twilioException: TwilioException) {}

    override fun onRecordingStarted(room: Room) {}

    override fun onRecordingStopped(room: Room) {}

    /**
     * Order matters here: the camera track is rebuilt, sunk into the thumbnail and republished
     * before attach. After that, the presenter is told about each granted permission whose track
     * does not yet exist. Example: on the first resume with camera granted, localVideoTrackExisted
     * is false, so nothing is rebuilt. attach then runs with firstTime true, and
     * cameraPermissionReceived fires.
     */
    override fun onResume() {
        super.onResume()
        if (localVideoTrack == null && localVideoTrackExisted && permissions.isGranted(Manifest.permission.CAMERA)) {
            localVideoTrack = LocalVideoTrack.create(this, true, cameraCapturer)
        }

        localVideoTrack?.let { track ->
            getThumbnailVideoTextureView()?.let { track.addSink(it) }
            localParticipant?.publishTrack(track)
        }

        getPresenter()?.attach(this, channelId, accessToken, appointmentId, firstTime)

        // After a pause and resume, an earlier published track was rebuilt above, so this check is
        // false and cameraPermissionReceived is not repeated.
        if (localVideoTrack == null && permissions.isGranted(Manifest.permission.CAMERA)) {
            getPresenter()?.cameraPermissionReceived()
        }
        if (localAudioTrack == null && permissions.isGranted(Manifest.permission.RECORD_AUDIO)) {
            getPresenter()?.microphonePermissionReceived()
        }

        // Cleared last, so the attach call above still sees true on the first resume.
        firstTime = false
    }

    /**
     * Remote video state reaches the presenter as participantVideoChanged. Disable and unsubscribe
     * report false, enable reports true, and subscribe reports the track's current state.
     */
    override fun onVideoTrackDisabled(
        remoteParticipant: RemoteParticipant,
        remoteVideoTrackPublication: RemoteVideoTrackPublication
    ) {
        log("participant: onVideoTrackDisabled")
        getPresenter()?.participantVideoChanged(false)
    }

    override fun onVideoTrackEnabled(
        remoteParticipant: RemoteParticipant,
        remoteVideoTrackPublication: RemoteVideoTrackPublication
    ) {
        log("participant: onVideoTrackEnabled")
        getPresenter()?.participantVideoChanged(true)
    }

    override fun onVideoTrackPublished(
        remoteParticipant: RemoteParticipant,
        remoteVideoTrackPublication: RemoteVideoTrackPublication
    ) {
        log("participant: onVideoTrackPublished")
    }

    override fun onVideoTrackSubscribed(
        remoteParticipant: RemoteParticipant,
        remoteVideoTrackPublication: RemoteVideoTrackPublication,
        remoteVideoTrack: RemoteVideoTrack
    ) {
        log("participant: onVideoTrackSubscribed")
        // The view gets the sink before the presenter is told the state, so frames can appear as
        // soon as the view is shown.
        addRemoteParticipantVideo(remoteVideoTrack)
        getPresenter()?.participantVideoChanged(remoteVideoTrack.isEnabled)
    }

    override fun onVideoTrackSubscriptionFailed(
        remoteParticipant: RemoteParticipant,
        remoteVideoTrackPublication: RemoteVideoTrackPublication,
        twilioException: TwilioException
    ) {
        showToast("Failed to subscribe to ${remoteParticipant.identity}")
        log("participant: onVideoTrackSubscriptionFailed")
    }

    override fun onVideoTrackUnpublished(
        remoteParticipant: RemoteParticipant,
        remoteVideoTrackPublication: RemoteVideoTrackPublication
    ) {
        log("participant: onVideoTrackUnpublished")
    }

    override fun onVideoTrackUnsubscribed(
        remoteParticipant: RemoteParticipant,
        remoteVideoTrackPublication: RemoteVideoTrackPublication,
        remoteVideoTrack: RemoteVideoTrack
    ) {
        log("participant: onVideoTrackUnsubscribed")
        // The sink is removed from the main view before the presenter is told that video is off.
        removeParticipantVideo(remoteVideoTrack)
        getPresenter()?.participantVideoChanged(false)
    }

    /**
     * Creates an enabled microphone track. Before the connection, localParticipant is null and
     * publishing is skipped; connectToRoom then adds the track through ConnectOptions.
     */
    override fun publishAudioTrack() {
        localAudioTrack = LocalAudioTrack.create(this, true)
        localAudioTrack?.let {
            localParticipant?.publishTrack(it)
        }
    }

    /**
     * Records that the user had video, so onResume can rebuild it after a pause. The track also
     * feeds the thumbnail for the self preview and is published once connected.
     */
    override fun publishVideoTrack() {
        localVideoTrack = LocalVideoTrack.create(this, true, cameraCapturer)
        localVideoTrackExisted = true

        localVideoTrack?.let {
            getThumbnailVideoTextureView()?.let { textureView -> it.addSink(textureView) }
            localParticipant?.publishTrack(it)
        }
    }

    /**
     * Asks for both permissions in one request; onResult receives one status per permission.
     */
    override fun requestCameraAndMicPermissions(onResult: (List<PermissionStatus>) -> Unit) {
        permissions.requestPermissions(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), onResult = onResult)
    }

    override fun requestCameraPermission(onResult: (PermissionStatus) -> Unit) {
        permissions.requestPermission(Manifest.permission.CAMERA, onResult = onResult)
    }

    override fun requestMicrophonePermission(onResult: (PermissionStatus) -> Unit) {
        permissions.requestPermission(Manifest.permission.RECORD_AUDIO, onResult = onResult)
    }

    override fun setAppointmentName(name: String) {
        getAppointmentSecondMessageNameTextView()?.text = name
    }

    override fun setCallEndedParticipantName(name: String) {
        getCallEndedNameTextView()?.text = name
    }

    override fun setCallEndedParticipantOrgName(orgName: String) {
        getCallEndedOrgNameTextView()?.text = orgName
    }

    override fun setCallEndedParticipantPhoto(base64String: String) {
        getCallEndedAvatarImageView()?.loadBase64Image(base64String, circle = true)
    }

    /**
     * Selected means muted: the mute icon shows on the negative background, otherwise the mute-off
     * icon on the normal one.
     */
    override fun setMuteButtonSelected(selected: Boolean) {
        getMuteImageButton()?.let {
            val image = if (selected) R.drawable.ic_ico_mute else R.drawable.ic_ico_mute_off
            val background = if (selected) R.drawable.video_chat_control_background_negative else R.drawable.video_chat_control_background
            it.setImageResource(image)
            it.setBackgroundResource(background)
        }
    }

    /**
     * Selected means the camera is off: the turn-on icon shows on the negative background.
     */
    override fun setNoVideoButtonSelected(selected: Boolean) {
        getStopVideoImageButton()?.let {
            val image = if (selected) R.drawable.ic_ico_turn_on_camera else R.drawable.ic_ico_turn_off_camera
            val background = if (selected) R.drawable.video_chat_control_background_negative else R.drawable.video_chat_control_background
            it.setImageResource(image)
            it.setBackgroundResource(background)
        }
    }

    override fun setParticipantNoVideoName(name: String) {
        getParticipantNoVideoNameTextView()?.text = name
    }

    override fun setParticipantNoVideoOrgName(orgName: String) {
        getParticipantNoVideoOrgNameTextView()?.text = orgName
    }

    override fun setParticipantNoVideoPhoto(base64String: String) {
        getParticipantNoVideoAvatarImageView()?.loadBase64Image(base64String, circle = true)
    }

    /**
     * Uses the shared tint-and-background pair from setSelected instead of swapping icons.
     */
    override fun setSpeakerButtonSelected(selected: Boolean) {
        getSpeakerImageButton()?.let { setSelected(it, selected) }
    }

    override fun setTopParticipantName(name: String) {
        getTopParticipantNameBetterTextView()?.text = name
    }

    override fun showCallEndedMessage() {
        getCallEndedMessageTextView()?.showView()
    }

    override fun showCallEndedScreen() {
        getCallEndedLinearLayout()?.showView()
    }

    /**
     * Fills the app name into the appName placeholder of the rationale text, then shows it for the
     * camera permission.
     */
    override fun showCameraPermissionSettings() {
        val vars = mapOf("appName" to localize(R.string.app_name))
        permissions.showRationaleDialog(
                Manifest.permission.CAMERA,
                localize(R.string.permissionAndroidCameraVideoChatRationale, vars)
        )
    }

    override fun showControls() {
        getControlsConstraintLayout()?.showView()
    }

    /**
     * Shows an indefinite snackbar over the video container. The action reads OK when onRetry is
     * null and then only dismisses; otherwise it reads Retry and calls onRetry. If the container
     * is missing, nothing is shown.
     */
    override fun showErrorMessage(message: String, onRetry: (() -> Unit)?) {
        @StringRes val action = if (onRetry == null) R.string.okButton else R.string.retry
        getContainerFrameLayout()
                ?.let {
                    Snackbar.make(it, message, Snackbar.LENGTH_INDEFINITE)
                            .setAction(action) { onRetry?.invoke() }
                            .show()
                }
    }

    /**
     * Large centred preview used while the joined-appointment message is visible: 170 by 250 dp,
     * 30 dp from the top, with the side insets set back to 0.
     */
    override fun showJoinedAppointment() {
        getAppointmentLayout()?.showView()

        getThumbnailVideoFrameLayout()?.let {
            (it.layoutParams as? FrameLayout.LayoutParams)?.let { layoutParams ->
                layoutParams.width = it.dpToPxInt(170)
                layoutParams.height = it.dpToPxInt(250)
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                layoutParams.topMargin = it.dpToPxInt(30)
                layoutParams.marginEnd = it.dpToPxInt(0)
                layoutParams.rightMargin = it.dpToPxInt(0)
            }
        }
    }

    /**
     * Same pattern as showCameraPermissionSettings, for the microphone permission and its own
     * rationale text.
     */
    override fun showMicrophonePermissionSettings() {
        val vars = mapOf("appName" to localize(R.string.app_name))
        permissions.showRationaleDialog(
                Manifest.permission.RECORD_AUDIO,
                localize(R.string.permissionAndroidMicrophoneVideoChatRationale, vars)
        )
    }

    override fun showOwnVideoThumbnail() {
        getThumbnailVideoFrameLayout()?.showView()
    }

    override fun showParticipantMutedMessage(message: String) {
        getParticipantMutedTextView()?.text = message
        getParticipantMutedLinearLayout()?.showView()
    }

    override fun showParticipantVideo() {
        getPrimaryVideoTextureView()?.showView()
    }

    override fun showParticipantVideoOffScreen() {
        getParticipantNoVideoLinearLayout()?.showView()
    }

    /**
     * Custom toast anchored to the bottom centre, raised 131 dp for warnings and 95 dp otherwise.
     * The dp value is converted to pixels through the inflated view.
     */
    override fun showToast(message: String, isWarning: Boolean) {
        val offset = if (isWarning) 131 else 95
        val toast = Toast(this)
        val view = LayoutInflater.from(this).inflate(R.layout.toast_video_call, null)
                .apply {
                    findViewById<TextView?>(R.id.toastText)?.text = message
                }

        toast.setGravity(Gravity.BOTTOM or Gravity.CENTER, 0, view.dpToPxInt(offset))
        toast.duration = Toast.LENGTH_SHORT
        toast.view = view
        toast.show()
    }

    override fun showTopSection() {
        getTopLinearLayout()?.showView()
    }

    /**
     * Also started in onConnected. start and stop do not move the chronometer's base, so the shown
     * time keeps counting from the same base.
     */
    override fun startTimer() {
        getTopTimerChronometer()?.start()
    }

    override fun stopTimer() {
        getTopTimerChronometer()?.stop()
    }
}
