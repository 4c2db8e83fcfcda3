/*
 * Exposes the Hybrid RTC wrapper as module-level functions, along with a camera and microphone
 * permission request, and adds ByJs variants for the JavaScript side. The ByJs callback adapters
 * cache a Kotlin lambda in the UTSCallback's fnJS field. Repeated calls with the same callback
 * object therefore reuse one wrapper instead of building a new one. All other functions pass their
 * arguments on unchanged.
 */
package uts.sdk.modules.snVolcRtc

import android.Manifest

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts.UTSCallback

fun requestPermission(cb: (ok: Boolean) -> Unit) {
    val permissions: UTSArray<String> = _uA(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO
    );
    val activity = UTSAndroid.getUniActivity()!!;
    // The first handler passes granted straight through, and the second always reports false, so
    // cb receives a single boolean in either case.
    UTSAndroid.requestSystemPermission(activity, permissions, { granted: Boolean, _: UTSArray<String> ->
        if (granted) {
            // 用户授予权限
            cb(true);
        } else {
            cb(false);
        }
    }, { _: Boolean, _: UTSArray<String> ->
        // 用户拒绝或选择不再询问
        cb(false);
    });
}

fun onRTCEvent(cb: ((result: SnVolcRTCEvent) -> Unit)) {
    Hybrid.setOnRTCEvent(cb);
}

fun isInitSdk(): Boolean {
    return Hybrid.isInitSdk();
}

fun initSdk(appId: String) {
    Hybrid.initSdk(appId);
}

fun setAnsMode(mode: Number) {
    Hybrid.setAnsMode(mode);
}

fun setCaptureVolume(streamIndex: Number, volume: Number) {
    Hybrid.setCaptureVolume(streamIndex, volume);
}

fun setAudioPlaybackDevice(deviceId: Number) {
    Hybrid.setAudioPlaybackDevice(deviceId);
}

fun setAudioRoute(routeId: Number) {
    Hybrid.setAudioRoute(routeId);
}

@Suppress("UNCHECKED_CAST")
fun requestPermissionByJs(cb: UTSCallback) {
    // 复用已缓存的 JS 回调包装
    if (cb.fnJS == null) {
        // The wrapper is built only once per UTSCallback, on first use.
        cb.fnJS = fun(ok: Boolean) { cb.invoke(ok) };
    }
    requestPermission(cb.fnJS as ((ok: Boolean) -> Unit));
}

@Suppress("UNCHECKED_CAST")
fun onRTCEventByJs(cb: UTSCallback) {
    if (cb.fnJS == null) {
        // This uses the same caching as above. Because Hybrid keeps only one listener, the
        // callback registered last receives every event.
        cb.fnJS = fun(result: SnVolcRTCEvent) { cb.invoke(result) };
    }
    onRTCEvent(cb.fnJS as ((result: SnVolcRTCEvent) -> Unit));
}

fun isInitSdkByJs(): Boolean {
    return isInitSdk();
}

fun initSdkByJs(appId: String) {
    initSdk(appId);
}

fun setAnsModeByJs(mode: Number) {
    setAnsMode(mode);
}

fun setCaptureVolumeByJs(streamIndex: Number, volume: Number) {
    setCaptureVolume(streamIndex, volume);
}

fun setAudioPlaybackDeviceByJs(deviceId: Number) {
    setAudioPlaybackDevice(deviceId);
}

fun setAudioRouteByJs(routeId: Number) {
    setAudioRoute(routeId);
}
