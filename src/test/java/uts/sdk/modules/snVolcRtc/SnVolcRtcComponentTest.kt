/*
 * Checks the sn-volc-rtc component against RTCRoom's in-process rooms and the engine in Hybrid.
 * setUp builds a live Activity with a FrameLayout page and calls initSdkByJs, so an engine exists
 * before any component is mounted. mount() adds a component's view to the page and records each
 * event it emits in the alice or bob list. joinBoth puts two components in one room, alice first.
 * The tests then read what each side heard through of(), or read the engine's fields and
 * RTCRoom.MEMBERS directly. RTCRoom.MEMBERS is static, so each test uses its own room id.
 */
package uts.sdk.modules.snVolcRtc

import android.Manifest
import android.app.Activity
import android.view.TextureView
import android.widget.FrameLayout
import com.ss.bytertc.engine.RTCRoom
import com.ss.bytertc.engine.data.RemoteStreamKey
import com.ss.bytertc.engine.data.StreamIndex
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SnVolcRtcComponentTest {
    private lateinit var activity: Activity
    private lateinit var page: FrameLayout
    /**
     * Each entry is one emitted event, a map with the key event and, when data was given, the key
     * data.
     */
    private val alice = mutableListOf<Map<*, *>>()
    private val bob = mutableListOf<Map<*, *>>()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        page = FrameLayout(activity)
        activity.setContentView(page)
        UTSAndroid.setUniActivity(activity)
        initSdkByJs("app-id")
    }

    /** A sn-volc-rtc component on the page, as the host mounts it; what it emits goes to heard. */
    private fun mount(heard: MutableList<Map<*, *>>): SnVolcRtcComponent {
        val component = SnVolcRtcComponent(UniSDKInstance(activity), AbsVContainer<Any>(), AbsComponentData<Any>())
        component.emitListener = { name, data ->
            assertEquals("roomevent", name)
            heard.add(data as Map<*, *>)
        }
        component.mount(page)
        return component
    }

    /** The data of each event of that name. */
    private fun MutableList<Map<*, *>>.of(event: String) = filter { it["event"] == event }.map { it["data"] }

    private fun joinBoth(roomId: String): Pair<SnVolcRtcComponent, SnVolcRtcComponent> {
        val a = mount(alice)
        val b = mount(bob)
        // RTCRoom.joinRoom tells each member already present about the newcomer and the newcomer
        // about each of them, so both sides hear a userJoined.
        a.joinRoom(roomId, "alice", "token-a")
        b.joinRoom(roomId, "bob", "token-b")
        return a to b
    }

    @Test
    fun nvLoadMakesTheViewAndNvLoadedForwardsItsEvents() {
        val component = mount(alice)
        val view = component.`$el`!!
        assertSame(view, page.getChildAt(0))

        // onEmit is the hook the view gets at mount; with null data the recorded event has no data
        // key.
        view.onEmit!!("custom", UTSJSONObject(mapOf("n" to 1)))
        view.onEmit!!("bare", null)

        assertEquals(listOf(mapOf("event" to "custom", "data" to mapOf("n" to 1)), mapOf("event" to "bare")), alice)
    }

    @Test
    fun startCaptureShowsTheLocalPreview() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val component = mount(alice)

        // With both permissions granted, capture starts and the local preview becomes the view's
        // first child.
        component.startVideoCapture()
        component.startAudioCapture()

        val preview = component.`$el`!!.getChildAt(0)
        assertTrue(preview is TextureView)
        assertSame(preview, Hybrid.rtcVideo.localCanvas.renderView)
        assertEquals(1, Hybrid.rtcVideo.localCanvas.renderMode)
        assertTrue(Hybrid.rtcVideo.videoCapturing && Hybrid.rtcVideo.audioCapturing)
    }

    @Test
    fun joinRoomReportsTheRoomEvents() {
        val (a, _) = joinBoth("room-join")

        // Alice's own join sends her roomStats before bob arrives, so her userJoined comes last.
        // Bob's userJoined comes before his roomStats, which counts 2 users because he is added
        // before it is sent.
        assertEquals(listOf("roomStateChanged", "roomStats", "userJoined"), alice.map { it["event"] })
        assertEquals(0, (alice.of("roomStateChanged")[0] as Map<*, *>)["state"])
        assertEquals(mapOf("uid" to "bob", "extraInfo" to ""), (alice.of("userJoined")[0] as Map<*, *>)["userInfo"])
        assertEquals("alice", ((bob.of("userJoined")[0] as Map<*, *>)["userInfo"] as Map<*, *>)["uid"])
        assertEquals(2, ((bob.of("roomStats")[0] as Map<*, *>)["stats"] as Map<*, *>)["users"])

        // Joining another room leaves this one first.
        a.joinRoom("room-other", "alice", "token-a")
        // Reason 0 is RTCRoom's USER_OFFLINE_QUIT.
        assertEquals(listOf(mapOf("uid" to "alice", "reason" to 0)), bob.of("userLeave"))
    }

    @Test
    fun sendMessageReachesTheOtherMembers() {
        val (a, _) = joinBoth("room-message")

        // RTCRoom skips the sender when it delivers, and the sender's send result is 200.
        a.sendMessage("hello")

        assertEquals(listOf(mapOf("uid" to "alice", "message" to "hello")), bob.of("roomMessageReceived"))
        assertEquals(200, (alice.of("roomMessageSendResult")[0] as Map<*, *>)["error"])
        assertTrue(alice.of("roomMessageReceived").isEmpty())
    }

    @Test
    fun startRemoteVideoShowsThatUsersStream() {
        val (_, b) = joinBoth("room-video")

        b.startRemoteVideo("room-video", "alice")

        // The canvas is keyed by room, user and the main stream.
        val canvas = Hybrid.rtcVideo.remoteCanvases[RemoteStreamKey("room-video", "alice", StreamIndex.STREAM_INDEX_MAIN)]!!
        assertSame(b.`$el`!!.getChildAt(0), canvas.renderView)
    }

    @Test
    fun updateTokenReachesTheRoom() {
        val (a, _) = joinBoth("room-token")

        a.updateToken("token-a2")

        // MEMBERS lists members in join order, alice then bob, and only alice's token changes.
        assertEquals(listOf("token-a2", "token-b"), RTCRoom.MEMBERS["room-token"]!!.map { it.token })
    }

    @Test
    fun leaveRoomAndDetachingTheViewLeaveAndDestroyTheRoom() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val (a, b) = joinBoth("room-leave")
        b.startVideoCapture()
        b.startAudioCapture()

        a.leaveRoom()
        assertEquals(1, alice.of("leaveRoom").size)
        assertEquals(listOf(mapOf("uid" to "alice", "reason" to 0)), bob.of("userLeave"))
        // Bob is the only member left, so his message reaches nobody.
        b.sendMessage("anyone?")
        assertTrue(alice.of("roomMessageReceived").isEmpty())

        // Bob is the last member, so leaving removes the room id from MEMBERS; detaching also
        // stops both captures.
        b.unmount()
        assertEquals(1, bob.of("leaveRoom").size)
        assertFalse(RTCRoom.MEMBERS.containsKey("room-leave"))
        assertFalse(Hybrid.rtcVideo.videoCapturing || Hybrid.rtcVideo.audioCapturing)

        // A page closed before initSdk: nothing to leave or stop.
        Hybrid::class.java.getDeclaredField("rtcEngine").apply { isAccessible = true }.set(Hybrid, null)
        // With no engine, mounting and unmounting must complete without error.
        mount(alice).unmount()
    }
}
