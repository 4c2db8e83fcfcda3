/*
 * Holds one RTCVideo engine for the process and relays three engine events (error, warning and
 * room-creation state) to a single listener as SnVolcRTCEvent values. Each event has code 0 and a
 * UTSJSONObject payload. initSdk must run before rtcVideo is read, because that getter asserts the
 * engine is non-null. The setter methods do nothing while no engine exists. Numeric arguments are
 * truncated to Int and mapped through each SDK enum's fromId.
 */
package uts.sdk.modules.snVolcRtc

import com.ss.bytertc.engine.RTCVideo
import com.ss.bytertc.engine.data.AudioPlaybackDevice
import com.ss.bytertc.engine.data.AudioRoute
import com.ss.bytertc.engine.data.StreamIndex
import com.ss.bytertc.engine.handler.IRTCVideoEventHandler
import com.ss.bytertc.engine.type.AnsMode

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject

object Hybrid {
    private var rtcEngine: RTCVideo? = null;

    /**
     * Only one listener is kept. setOnRTCEvent replaces any earlier one, and events raised before
     * a listener is registered are dropped.
     */
    private var rtcEventCallback: ((SnVolcRTCEvent) -> Unit)? = null;

    private var videoEventHandler = object: IRTCVideoEventHandler() {
        override fun onError(err: Int) {
            sendRtcEvent(0, "error", mapOf("err" to err));
        }

        override fun onWarning(warn: Int) {
            sendRtcEvent(0, "warning", mapOf("warn" to warn));
        }

        override fun onCreateRoomStateChanged(
            roomId: String?,
            errorCode: Int
        ) {
            // A null roomId is sent as an empty string, so the payload always carries a string for
            // that key.
            sendRtcEvent(0, "createRoomStateChanged", mapOf("roomId" to (roomId ?: ""), "errorCode" to errorCode));
        }
    }

    /**
     * Null data gives an event whose data is null, not an empty JSON object.
     */
    private fun sendRtcEvent(code: Int, type: String, data: Map<String, Any?>?) {
        rtcEventCallback?.invoke(
            SnVolcRTCEvent(
                code = code,
                type = type,
                data = data?.toJSON()
            )
        );
    }

    val rtcVideo: RTCVideo
        get() {
            return this.rtcEngine!!;
        }

    fun setOnRTCEvent(cb: (SnVolcRTCEvent) -> Unit) {
        rtcEventCallback = cb;
    }

    fun isInitSdk(): Boolean {
        return this.rtcEngine != null;
    }

    fun initSdk(appId: String) {
        // The !! throws if no uni activity is current when the SDK is initialised.
        val activity = UTSAndroid.getUniActivity()!!;
        this.rtcEngine = RTCVideo.createRTCVideo(activity, appId, this.videoEventHandler, null, null);
    }

    fun setAnsMode(ansMode: Number) {
        this.rtcEngine?.setAnsMode(AnsMode.fromId(ansMode.toInt()))
    }

    fun setCaptureVolume(streamIndex: Number, volume: Number) {
        this.rtcEngine?.setCaptureVolume(StreamIndex.fromId(streamIndex.toInt()), volume.toInt())
    }

    fun setAudioPlaybackDevice(deviceId: Number) {
        this.rtcEngine?.setAudioPlaybackDevice(AudioPlaybackDevice.fromId(deviceId.toInt()))
    }

    fun setAudioRoute(routeId: Number) {
        this.rtcEngine?.setAudioRoute(AudioRoute.fromId(routeId.toInt()))
    }
}

/**
 * Wraps the map in a UTSJSONObject and is used to build event payloads.
 */
fun <K,V> Map<K,V>.toJSON(): UTSJSONObject {
    return UTSJSONObject(this)
}
