// The start: does the uni-app host's part for the four plugins (an Activity, a UniSDKInstance on it,
// UTSAndroid pointed at it), calls each plugin as JS would and prints what comes back. Robolectric
// plays Android and the device: permissions granted, Bluetooth on, the system joining the network.
// Inputs: -Dexample.device, .ssid, .passphrase, .appId, .room, .users (two, comma-separated), .message.
import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.widget.FrameLayout
import com.alibaba.fastjson.JSONObject
import com.example.bluetoothplugin.BluetoothModule
import com.example.bluetoothplugin.BluetoothUtils
import com.example.maWifi.maConnect
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowNetwork
import uts.sdk.modules.jaggerWifi.ConnectCallback
import uts.sdk.modules.jaggerWifi.ConnectOptionsJSONObject
import uts.sdk.modules.jaggerWifi.connectToWifiByJs
import uts.sdk.modules.snVolcRtc.SnVolcRTCEvent
import uts.sdk.modules.snVolcRtc.SnVolcRtcComponent
import uts.sdk.modules.snVolcRtc.initSdkByJs
import uts.sdk.modules.snVolcRtc.isInitSdkByJs
import uts.sdk.modules.snVolcRtc.onRTCEventByJs
import uts.sdk.modules.snVolcRtc.requestPermissionByJs
import uts.sdk.modules.snVolcRtc.setAnsModeByJs
import uts.sdk.modules.snVolcRtc.setAudioPlaybackDeviceByJs
import uts.sdk.modules.snVolcRtc.setAudioRouteByJs
import uts.sdk.modules.snVolcRtc.setCaptureVolumeByJs

/**
 * Runs as a Robolectric test so that run() can build a live Activity and set the Bluetooth
 * adapter, connectivity and permissions through shadows; it asserts nothing and only prints each
 * plugin's answers.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    /**
     * Reads -Dexample.<name> from the JVM system properties and falls back to the default when the
     * property is unset, so the run needs no flags.
     */
    private fun input(name: String, default: String): String = System.getProperty("example.$name", default)

    @Test
    fun run() {
        // setup() takes the Activity through create, start and resume, so the plugins get an
        // Activity that is already showing.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val app = shadowOf(activity.application)
        // Must come before the first jaggerWifi or snVolcRtc call, because the jaggerWifi
        // IndexTest notes that its module takes its ConnectivityManager when it loads.
        UTSAndroid.setUniActivity(activity)

        // Bluetooth: an A2DP device bonded and connected, Bluetooth on.
        val device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        shadowOf(device).setName(input("device", "Car Audio"))
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        // setProfileProxy below makes the default adapter hand this A2DP proxy, which holds the
        // device as connected, to a getProfileProxy request.
        val a2dp = Shadow.newInstanceOf(BluetoothA2dp::class.java)
        shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.A2DP, a2dp)
        val bluetooth = BluetoothModule()
        bluetooth.mUniSDKInstance = UniSDKInstance(activity)
        // Granting and denying the module's own list keeps the host in step with the set the
        // module asks for.
        val permissions = BluetoothUtils.getRequiredPermissions()
        app.grantPermissions(*permissions)
        // With permission granted, Bluetooth on and a bonded device connected, BluetoothModuleTest
        // expects code 200 with the device name as data.
        bluetooth.blueToothName(JSONObject()) { println("blueToothName -> $it") }
        // Once the permissions are denied, the module has to ask for them, and Robolectric records
        // that request on the Activity; its requestCode is read below.
        app.denyPermissions(*permissions)
        bluetooth.launchPermissionRequest(JSONObject()) { println("launchPermissionRequest -> $it") }
        // The permissions already hold when the result arrives, as they would on a device after
        // the user grants them.
        app.grantPermissions(*permissions)
        // The plugin closes the A2DP proxy after each use; the system hands it out again.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.A2DP, a2dp)
        // Hands back the recorded request code with every entry granted; BluetoothModuleTest
        // expects this to run blueToothName for the pending callback and answer with the device
        // name.
        bluetooth.onRequestPermissionsResult(shadowOf(activity).lastRequestedPermission.requestCode, permissions,
            IntArray(permissions.size) { PackageManager.PERMISSION_GRANTED })

        // Wi-Fi: both plugins ask for the network, then the system makes it available.
        val ssid = input("ssid", "Lab AP")
        val passphrase = input("passphrase", "passphrase1")
        val wifi = maConnect()
        wifi.mUniSDKInstance = UniSDKInstance(activity)
        // maConnectTest shows that no suggestion is saved here, only after the requested network
        // becomes available.
        wifi.connect(ssid, passphrase)
        // The result arrives as the first argument; the jaggerWifi IndexTest expects errCode 0
        // once the network is available.
        connectToWifiByJs(ConnectOptionsJSONObject(ssid, passphrase, UTSCallback {
            val result = it[0] as ConnectCallback
            println("connectToWifiByJs -> ${result.errSubject} ${result.errCode} ${result.errMsg}")
        }))
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)!!
        val network = ShadowNetwork.newInstance(1)
        // The list is copied with toList() first, so a callback that unregisters itself while
        // handling onAvailable cannot disturb the loop; each registered callback is told that
        // network 1 is up.
        shadowOf(connectivity).networkCallbacks.toList().forEach { it.onAvailable(network) }
        // Expected to list the SSID, which maConnect saves after onAvailable.
        println("suggestions saved -> " + activity.getSystemService(WifiManager::class.java)!!.networkSuggestions.map { it.ssid })
        // MyNetworkCallback binds the process to the network it is given, so this prints network
        // 1.
        println("process bound to -> " + connectivity.boundNetworkForProcess)

        // RTC: permissions, engine events, the engine and its audio settings.
        app.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // With both permissions granted, the snVolcRtc IndexTest expects the answer true.
        requestPermissionByJs(UTSCallback { println("requestPermission -> ${it[0]}") })
        // Registered before initSdkByJs, as engineEventsReachTheListener does, so every engine
        // event from then on gets printed.
        onRTCEventByJs(UTSCallback {
            val event = it[0] as SnVolcRTCEvent
            println("rtc event -> ${event.type} ${event.data?.toMap()}")
        })
        initSdkByJs(input("appId", "app-id"))
        println("isInitSdk -> ${isInitSdkByJs()}")
        // These setters reach only an engine that exists; the snVolcRtc IndexTest expects ANS mode
        // 3 to become ANS_MODE_HIGH, volume index 0 to be the main stream and playback device 3
        // the speakerphone.
        setAnsModeByJs(3)
        setCaptureVolumeByJs(0, 100)
        setAudioPlaybackDeviceByJs(3)
        setAudioRouteByJs(3)

        // Two sn-volc-rtc components on one page, one user each, in one room.
        val page = FrameLayout(activity)
        activity.setContentView(page)
        val room = input("room", "room-1")
        // Split on commas with no trimming; the steps below index users[1] and components[1], so
        // the input needs at least two names.
        val users = input("users", "alice,bob").split(",")
        // Each component gets its own UniSDKInstance and prints what it emits, prefixed with its
        // user, through emitListener.
        val components = users.map { user ->
            val component = SnVolcRtcComponent(UniSDKInstance(activity), AbsVContainer<Any>(), AbsComponentData<Any>())
            component.emitListener = { name, data -> println("[$user] $name -> $data") }
            component.mount(page)
            component
        }
        components.forEachIndexed { i, component ->
            component.startVideoCapture()
            component.startAudioCapture()
            // Capture starts before joining; the token must not be empty, because RTCRoom.joinRoom
            // refuses an empty token with -1000 and never adds that member.
            component.joinRoom(room, users[i], "token-${users[i]}")
        }
        // RTCRoom delivers the message to every member except the sender, and the sender receives
        // send result 200.
        components[0].sendMessage(input("message", "hello"))
        // Renders the first user's main stream in the room inside the second component's view.
        components[1].startRemoteVideo(room, users[0])
        // RTCRoom.updateToken only replaces the stored token; no event follows.
        components[0].updateToken("token-${users[0]}-2")
        // The other member hears onUserLeave with reason 0, and the room stays, since one member
        // is left.
        components[0].leaveRoom()
        // SnVolcRtcComponentTest expects detaching to leave the room and stop capture; as the last
        // member leaves, RTCRoom removes the room id from MEMBERS.
        components[1].unmount()
    }
}
