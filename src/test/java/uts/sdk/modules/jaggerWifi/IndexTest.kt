/*
 * Drives connectToWifiByJs through each network outcome and checks what reaches the JS callback.
 * It calls onAvailable, onUnavailable and onLost in turn on the one callback registered with the
 * module's connectivityManager. The results then hold codes 0, 9010001 and 9010002 in that order,
 * each with its message, and onAvailable must also bind the process.
 */
package uts.sdk.modules.jaggerWifi

import android.app.Activity
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class IndexTest {
    @Test
    fun connectToWifiByJsReportsEachOutcome() {
        // Index.kt takes its ConnectivityManager when it loads, so the host's Activity comes first.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.setUniActivity(activity)
        val results = mutableListOf<ConnectCallback>()

        connectToWifiByJs(ConnectOptionsJSONObject("Lab AP", "passphrase1", UTSCallback { results.add(it[0] as ConnectCallback) }))

        // single() fails if connectToWifiByJs registered no callback or more than one.
        val callback = shadowOf(connectivityManager).networkCallbacks.single()
        val network = ShadowNetwork.newInstance(7)
        callback.onAvailable(network)
        assertEquals(network, connectivityManager.boundNetworkForProcess)
        callback.onUnavailable()
        callback.onLost(network)

        assertEquals(listOf<Number>(0, 9010001, 9010002), results.map { it.errCode })
        assertEquals(listOf("连接成功", "连接失败", "连接断开"), results.map { it.errMsg })
        assertEquals("jagger-wifi", results[0].errSubject)
    }
}
