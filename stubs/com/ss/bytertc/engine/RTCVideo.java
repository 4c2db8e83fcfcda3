// Stand-in for the Volcengine RTC SDK's RTCVideo engine. Camera, microphone and renderer are devices
// that are not here: the engine keeps what it is told, in fields that the host can read, and checks
// the capture permissions. Rooms are served in-process by RTCRoom.
package com.ss.bytertc.engine;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.ss.bytertc.engine.data.AudioPlaybackDevice;
import com.ss.bytertc.engine.data.AudioRoute;
import com.ss.bytertc.engine.data.RemoteStreamKey;
import com.ss.bytertc.engine.data.StreamIndex;
import com.ss.bytertc.engine.handler.IRTCVideoEventHandler;
import com.ss.bytertc.engine.type.AnsMode;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class RTCVideo {
    /** The SDK's warning codes for a capture started without its permission. */
    public static final int WARNING_CODE_NO_CAMERA_PERMISSION = -5001;
    public static final int WARNING_CODE_NO_MICROPHONE_PERMISSION = -5002;
    /** The SDK's error code for a room that can't be made, here one with an empty id. */
    public static final int ERROR_CODE_JOIN_ROOM = -1001;

    private final Context context;
    /** Where the engine reports its events; the SDK's own faults arrive here too. */
    public final IRTCVideoEventHandler handler;

    public AnsMode ansMode;
    public final Map<StreamIndex, Integer> captureVolumes = new HashMap<>();
    public AudioPlaybackDevice audioPlaybackDevice;
    public AudioRoute audioRoute;
    public VideoCanvas localCanvas;
    public final Map<RemoteStreamKey, VideoCanvas> remoteCanvases = new HashMap<>();
    public boolean videoCapturing;
    public boolean audioCapturing;

    private RTCVideo(Context context, IRTCVideoEventHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    public static RTCVideo createRTCVideo(Context context, String appId, IRTCVideoEventHandler handler,
                                          Object eglContext, JSONObject parameters) {
        return new RTCVideo(context, handler);
    }

    public RTCRoom createRTCRoom(String roomId) {
        handler.onCreateRoomStateChanged(roomId, roomId.isEmpty() ? ERROR_CODE_JOIN_ROOM : 0);
        return new RTCRoom(roomId);
    }

    public void setAnsMode(AnsMode ansMode) {
        this.ansMode = ansMode;
    }

    public void setCaptureVolume(StreamIndex index, int volume) {
        captureVolumes.put(index, volume);
    }

    public void setAudioPlaybackDevice(AudioPlaybackDevice device) {
        audioPlaybackDevice = device;
    }

    public void setAudioRoute(AudioRoute route) {
        audioRoute = route;
    }

    public void setLocalVideoCanvas(StreamIndex index, VideoCanvas canvas) {
        localCanvas = canvas;
    }

    public void setRemoteVideoCanvas(RemoteStreamKey key, VideoCanvas canvas) {
        remoteCanvases.put(key, canvas);
    }

    public void startVideoCapture() {
        videoCapturing = permitted(Manifest.permission.CAMERA, WARNING_CODE_NO_CAMERA_PERMISSION);
    }

    public void startAudioCapture() {
        audioCapturing = permitted(Manifest.permission.RECORD_AUDIO, WARNING_CODE_NO_MICROPHONE_PERMISSION);
    }

    public void stopVideoCapture() {
        videoCapturing = false;
    }

    public void stopAudioCapture() {
        audioCapturing = false;
    }

    private boolean permitted(String permission, int warning) {
        if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) return true;
        handler.onWarning(warning);
        return false;
    }
}
