/*
 * Passes each network outcome to the callback in the shared globalOption. Availability first binds
 * the process to that network and then reports code 0, while unavailability and loss report their
 * own codes.
 */
package uts.sdk.modules.jaggerWifi

import android.net.ConnectivityManager
import android.net.Network

/**
 * Reports each request's outcome through the latest options' callback.
 */
open class MyNetworkCallback : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        // 绑定进程到该网络
        connectivityManager.bindProcessToNetwork(network);
        globalOption.callback(ConnectCallback(0));
    }

    override fun onUnavailable() {
        globalOption.callback(ConnectCallback(9010001));
    }

    override fun onLost(network: Network) {
        globalOption.callback(ConnectCallback(9010002));
    }
}
