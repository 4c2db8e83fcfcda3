/*
 * Requests a connection to one WPA2 Wi-Fi network through the system ConnectivityManager and
 * reports progress to the shared myNetworkCallback. connectToWifi stores the caller's options in
 * the module-level globalOption before it sends the request. connectToWifiByJs turns a JSON
 * options object into ConnectOptions and passes results on to its optional callback.
 */
package uts.sdk.modules.jaggerWifi

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiNetworkSpecifier
import android.content.Context

import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA
import io.dcloud.uts.console

val UniErrorSubject = "jagger-wifi";

val MyAPIErrors = Map<Number, String>(_uA(
    _uA(0, "连接成功"),
    _uA(9010001, "连接失败"),
    _uA(9010002, "连接断开"),
));

val connectivityManager = UTSAndroid.getAppContext()!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager;

var globalOption: ConnectOptions = ConnectOptions("", "", { _: ConnectCallback -> });

val myNetworkCallback = MyNetworkCallback();

fun connectToWifi(options: ConnectOptions) {
    // Each call overwrites this field, so the options from any earlier request are replaced.
    globalOption = options;
    val specifier = WifiNetworkSpecifier.Builder()
        .setSsid(options.ssid)
        .setWpa2Passphrase(options.password)
        .build();
    val request = NetworkRequest.Builder()
        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        .setNetworkSpecifier(specifier)
        .build();
    try {
        // Passing null clears any earlier process-wide network binding before the new request is
        // made.
        connectivityManager.bindProcessToNetwork(null);
        connectivityManager.requestNetwork(request, myNetworkCallback);
    } catch (e: Throwable) {
        console.log("Error connectivityManager:", e);
    }
}

fun connectToWifiByJs(options: ConnectOptionsJSONObject) {
    // A missing JS callback turns the result callback into a no-op.
    connectToWifi(ConnectOptions(options.ssid, options.password, { res: ConnectCallback ->
        options.callback?.invoke(res)
    }))
}
