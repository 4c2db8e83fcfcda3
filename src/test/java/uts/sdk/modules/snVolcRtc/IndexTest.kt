/*
 * Exercises the snVolcRtc module's JS-facing functions against the engine kept in Hybrid. setUp
 * points UTSAndroid at a new Activity and clears Hybrid's private rtcEngine field by reflection,
 * so every test starts with no engine. The tests then check the permission answer, engine
 * creation, event forwarding and the audio setters, which have effect only once initSdkByJs has
 * run.
 */
package uts.sdk.modules.snVolcRtc

import android.Manifest
import android.app.Activity
import com.ss.bytertc.engine.data.AudioPlaybackDevice
import com.ss.bytertc.engine.data.AudioRoute
import com.ss.bytertc.engine.data.StreamIndex
import com.ss.bytertc.engine.type.AnsMode
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IndexTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.setUniActivity(activity)
        // Each test starts as a fresh app process would, with no engine.
        Hybrid::class.java.getDeclaredField("rtcEngine").apply { isAccessible = true }.set(Hybrid, null)
    }

    @Test
    fun requestPermissionByJsAnswersWhetherCameraAndMicrophoneAreGranted() {
        val answers = mutableListOf<Any?>()
        val cb = UTSCallback { answers.add(it[0]) }

        // The first call finds neither permission, asks for both and answers false; after the
        // grant, the second call answers true.
        requestPermissionByJs(cb)
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        requestPermissionByJs(cb)

        assertEquals(listOf<Any?>(false, true), answers)
    }

    @Test
    fun initSdkByJsCreatesTheEngine() {
        assertFalse(isInitSdkByJs())
        initSdkByJs("app-id")
        assertTrue(isInitSdkByJs())
    }

    @Test
    fun engineEventsReachTheListener() {
        val events = mutableListOf<SnVolcRTCEvent>()
        onRTCEventByJs(UTSCallback { events.add(it[0] as SnVolcRTCEvent) })
        initSdkByJs("app-id")

        // Without camera permission, startVideoCapture reports warning -5001 instead of capturing,
        // and createRTCRoom with a non-empty id reports state 0. onError is called directly, as
        // the SDK would call it on a fault.
        Hybrid.rtcVideo.startVideoCapture()
        Hybrid.rtcVideo.createRTCRoom("room-7")
        Hybrid.rtcVideo.handler.onError(-1004)

        assertEquals(listOf("warning", "createRoomStateChanged", "error"), events.map { it.type })
        assertEquals(listOf<Number>(0, 0, 0), events.map { it.code })
        assertEquals(mapOf("warn" to -5001), events[0].data!!.toMap())
        assertEquals(mapOf("roomId" to "room-7", "errorCode" to 0), events[1].data!!.toMap())
        assertEquals(mapOf("err" to -1004), events[2].data!!.toMap())
    }

    @Test
    fun audioSettersReachTheEngineAsSdkValuesOnceItExists() {
        // No engine exists yet, so this call changes nothing, and the new engine starts with no
        // ANS mode.
        setAnsModeByJs(3)
        initSdkByJs("app-id")
        assertEquals(null, Hybrid.rtcVideo.ansMode)

        setAnsModeByJs(3)
        setCaptureVolumeByJs(0, 80)
        setAudioPlaybackDeviceByJs(3)
        setAudioRouteByJs(4)

        // The test expects the JS numbers to arrive as SDK values: ANS mode 3 as ANS_MODE_HIGH,
        // capture index 0 as the main stream, playback device 3 as the speakerphone and route 4 as
        // the Bluetooth headset.
        val engine = Hybrid.rtcVideo
        assertEquals(AnsMode.ANS_MODE_HIGH, engine.ansMode)
        assertEquals(80, engine.captureVolumes[StreamIndex.STREAM_INDEX_MAIN])
        assertEquals(AudioPlaybackDevice.AUDIO_PLAYBACK_DEVICE_SPEAKERPHONE, engine.audioPlaybackDevice)
        assertEquals(AudioRoute.AUDIO_ROUTE_HEADSET_BLUETOOTH, engine.audioRoute)
    }
}
