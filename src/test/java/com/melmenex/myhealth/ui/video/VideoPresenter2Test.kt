/*
 * Runs VideoPresenter2 through Twilio Video's connect under Robolectric, against the account's
 * server. CallScreen plays the activity: it records every View call, answers connectToRoom by
 * joining the room, and relays room and participant events back to the presenter. setUp registers
 * a back camera and a front camera, logs in, and adds the signed-in person to channel video-1,
 * both in the channel's participant list and as a courier/video-participants record that the
 * presenter later updates. Tests call joinVisit to attach and connect, and providerJoins to bring
 * a second client with a camera track into the same room. Events arrive on the main looper while
 * presenter work is dispatched, so settle drains the two in turn.
 */
package com.melmenex.myhealth.ui.video

import android.app.Application
import android.content.Context
import android.hardware.Camera
import android.os.Looper
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.time.Clock
import camera.SwitchableCapturer
import com.centivo.participant.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.twilio.video.ConnectOptions
import com.twilio.video.LocalVideoTrack
import com.twilio.video.RemoteParticipant
import com.twilio.video.RemoteVideoTrack
import com.twilio.video.Room
import com.twilio.video.Video
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCamera
import permissions.PermissionStatus
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoPresenter2Test {

    /**
     * lateinit because the account is started in setUp, after the shadow cameras are registered.
     */
    private lateinit var standIn: AccountStandIn
    private lateinit var presenter: VideoPresenter2
    private lateinit var screen: CallScreen
    /**
     * The provider's own Room, kept so tearDown can disconnect it; a test that disconnects it
     * itself sets it to null first.
     */
    private var provider: Room? = null

    @Before
    fun setUp() {
        // A back camera (0) and a front camera (1), through the Camera API that the stand-in enumerates.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        standIn = AccountStandIn().start()
        standIn.logIn()
        // The service lists the signed-in person on the visit's channel, next to the seeded provider.
        val me = JsonParser.parseString("""{"id": "video-participant-2", "individual-id": "${standIn.session.individualId}",
            "first-name": "Sam", "last-name": "Sample", "account-type": "participant", "audio-state": "unmuted"}""").asJsonObject
        // channel() returns the stored channel JSON, so adding the person here is seen by later
        // reads of video-1; the participant record gets a deep copy, so edits to one do not change
        // the other.
        channel().getAsJsonArray("participants").add(me)
        standIn.server.store.put("courier/video-participants", JsonObject().apply { addProperty("id", "video-participant-2"); add("attributes", me.deepCopy()) })
        presenter = VideoPresenter2(standIn.dataManager, standIn.buildInfo, Clock, standIn.localizer, standIn.dispatcher)
        screen = CallScreen(standIn.context, presenter)
    }

    @After
    fun tearDown() {
        provider?.disconnect()
        // Disconnecting before settle lets the resulting events reach the presenter while it is
        // still attached.
        screen.room?.disconnect()
        settle()
        presenter.detach()
        standIn.stop()
    }

    private fun channel() = standIn.server.store.find("courier/video-channels", "video-1")!!.getAsJsonObject("attributes")

    /**
     * Four fixed rounds, each draining the main looper and then the presenter's dispatched work,
     * because work on either side can queue more on the other.
     */
    private fun settle() = repeat(4) {
        shadowOf(Looper.getMainLooper()).idle()
        presenter.awaitIdle()
    }

    private fun providerJoins() {
        val token = runBlocking {
            // The provider's token comes from the same credentials endpoint, requested for
            // practitioner-1.
            standIn.dataManager.sessionStore.courierApi.getVideoChannelCredentials("video-1", "practitioner-1").await().accessToken
        }
        val camera = LocalVideoTrack.create(standIn.context, true, SwitchableCapturer(standIn.context))
        // The provider's room events are ignored, so only CallScreen reacts to the provider
        // joining and leaving.
        provider = Video.connect(standIn.context, ConnectOptions.Builder(token).videoTracks(listOf(camera)).build(), ignoring(Room.Listener::class.java))
        settle()
    }

    private fun joinVisit() {
        // The channel id passed here, video-1, is the room name the test later checks.
        presenter.attach(screen.view, "video-1", null, "appointment-1", false)
        // The channel loads before the room reports the connection, as on a device.
        presenter.awaitIdle()
        settle()
    }

    @Test
    fun joiningAVisitConnectsToItsRoomShowsTheProviderAndSwitchesTheCamera() {
        joinVisit()
        // The room is named after the channel, and the local identity is the session's individual
        // id.
        assertEquals("video-1", screen.room!!.name)
        assertEquals(standIn.session.individualId, screen.room!!.localParticipant!!.identity)
        // showJoinedAppointment has already been called before the provider joins.
        assertTrue("waiting for the provider", screen.calls.contains("showJoinedAppointment"))

        providerJoins()
        assertEquals("Riley Park", screen.last("setTopParticipantName"))
        assertEquals("Springfield Family Clinic", screen.last("setParticipantNoVideoOrgName"))
        // The provider's camera reaches the screen as a RemoteVideoTrack, through
        // onVideoTrackSubscribed and participantVideoChanged.
        assertTrue(screen.args["showParticipantVideo"]!![0] is RemoteVideoTrack)
        assertEquals(standIn.localize(R.string.videoParticipantJoined, mapOf("name" to "Riley Park")), screen.last("showMessage"))
        @Suppress("UNCHECKED_CAST")
        val list = screen.args["updateParticipantList"]!![0] as List<ParticipantViewState>
        // The participant list puts the local person first and the provider second.
        assertEquals(listOf("Sam Sample", "Riley Park"), list.map { it.name })

        // The capturer starts on the front camera; each flipVideoClicked reaches the screen as
        // flipCamera, which switches to the other registered camera.
        assertTrue(screen.capturer.isFrontCameraSelected())
        presenter.flipVideoClicked()
        assertFalse(screen.capturer.isFrontCameraSelected())
        presenter.flipVideoClicked()
        assertTrue(screen.capturer.isFrontCameraSelected())
    }

    @Test
    fun theCallEndsWhenTheProviderLeaves() {
        joinVisit()
        providerJoins()
        // The provider's disconnect reaches CallScreen as onParticipantDisconnected, which is
        // passed on to participantLeftRoom.
        provider!!.disconnect()
        provider = null
        settle()
        assertTrue(screen.calls.contains("showCallEndedScreen"))
        assertTrue(screen.calls.contains("disconnectFromRoom"))
        // The presenter tells the service that this participant left.
        val stored = standIn.server.store.find("courier/video-participants", "video-participant-2")!!.getAsJsonObject("attributes")
        assertTrue(stored.get("disconnected").asBoolean)
    }

    @Test
    fun mutingIsStoredAndAnnouncedOnTheDataTrack() {
        joinVisit()
        presenter.muteClicked()
        settle()
        // The argument reads as the text true because Boolean arguments are joined into the
        // recorded call string.
        assertEquals("true", screen.last("setMuteButtonSelected"))
        val stored = standIn.server.store.find("courier/video-participants", "video-participant-2")!!.getAsJsonObject("attributes")
        assertEquals("muted", stored.get("audio-state").asString)
        // The data-track message is JSON text whose data.type names the change, here audio-state.
        val message = JsonParser.parseString(screen.last("sendMessageOnDataTrack")).asJsonObject
        assertEquals("audio-state", message.getAsJsonObject("data").get("type").asString)
    }

    @Test
    fun aChannelWithoutCredentialsShowsAnErrorAndNoRoom() {
        // No channel exists with this id, so the credentials fail and the room stays null.
        presenter.attach(screen.view, "no-such-channel", null, null, false)
        settle()
        assertEquals(null, screen.room)
        assertEquals(standIn.localize(R.string.genericErrorContextVideoCreds), screen.last("showGenericError"))
        assertTrue(screen.calls.contains("showCallEndedScreen"))
    }

    /** Any listener interface, answered with nothing. */
    private fun <T> ignoring(type: Class<T>): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, _, _ -> null })

    /**
     * The call screen's part that the presenter drives, as VideoActivity2 does it: it connects to
     * the room through the Twilio stand-in, forwards the room's events and switches the camera.
     */
    private class CallScreen(val context: Context, val presenter: VideoPresenter2) {
        // Calls are appended inside synchronized(calls), since View calls can come both from the
        // presenter and from room callbacks.
        val calls = mutableListOf<String>()
        // Keeps only the latest arguments for each method name; a repeated call overwrites the
        // earlier entry.
        val args = mutableMapOf<String, List<Any?>>()
        val capturer = SwitchableCapturer(context)
        var room: Room? = null

        // Returns the argument text of the latest call with that name, or null if there was none;
        // a recorded "showMessage Hi there" gives "Hi there".
        fun last(name: String): String? = calls.lastOrNull { it.substringBefore(' ') == name }?.substringAfter(' ')

        // Only video track subscriptions are passed on: a[2] is the subscribed track, and an
        // unsubscribe passes null so the presenter drops the video.
        private val participantListener = proxy(RemoteParticipant.Listener::class.java) { name, a ->
            val participant = a[0] as RemoteParticipant
            when (name) {
                "onVideoTrackSubscribed" -> presenter.participantVideoChanged(participant, a[2] as RemoteVideoTrack)
                "onVideoTrackUnsubscribed" -> presenter.participantVideoChanged(participant, null)
            }
        }

        // Relays room events to the presenter; each remote participant gets participantListener
        // before it is reported.
        private val roomListener = proxy(Room.Listener::class.java) { name, a ->
            val room = a[0] as Room
            when (name) {
                "onConnected" -> {
                    presenter.connectedToRoom(room.localParticipant!!, emptyList())
                    // Participants already in the room on connecting are reported with false,
                    // while later arrivals through onParticipantConnected use the default.
                    room.remoteParticipants.forEach { it.setListener(participantListener); presenter.participantJoinedRoom(it, false) }
                }
                "onParticipantConnected" -> (a[1] as RemoteParticipant).let { it.setListener(participantListener); presenter.participantJoinedRoom(it) }
                "onParticipantDisconnected" -> presenter.participantLeftRoom(a[1] as RemoteParticipant)
                "onDisconnected" -> presenter.disconnectedFromRoom()
            }
        }

        // The View handed to the presenter; each call is recorded before any action is taken on
        // it.
        val view: VideoContract2.View = proxy(VideoContract2.View::class.java) { name, a ->
            synchronized(calls) {
                args[name] = a
                calls += (listOf(name) + a.filter { it is String || it is Boolean }).joinToString(" ")
            }
            // connectToRoom connects only while room is null, so a repeated call keeps the first
            // room; the permission queries answer GRANTED and getInternalName answers CallScreen.
            when (name) {
                "connectToRoom" -> if (room == null) room = Video.connect(context, ConnectOptions.Builder(a[0] as String).build(), roomListener)
                "disconnectFromRoom" -> room?.disconnect()
                "flipCamera" -> capturer.switchCamera()
                "getCameraPermission", "getMicrophonePermission" -> return@proxy PermissionStatus.GRANTED
                "getInternalName" -> return@proxy "CallScreen"
            }
            // Every other View call returns null.
            null
        }

        // Builds a dynamic proxy for one interface; methods declared on Any are answered with null
        // without reaching handle, and a null argument array becomes an empty list.
        private fun <T> proxy(type: Class<T>, handle: (String, List<Any?>) -> Any?): T =
            type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, a ->
                if (method.declaringClass == Any::class.java) return@newProxyInstance null
                handle(method.name, a?.toList().orEmpty())
            })
    }
}
