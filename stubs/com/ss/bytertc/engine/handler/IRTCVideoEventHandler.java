// Stand-in for the Volcengine RTC SDK's IRTCVideoEventHandler: the engine's events.
package com.ss.bytertc.engine.handler;

public abstract class IRTCVideoEventHandler {
    public void onError(int err) {
    }

    public void onWarning(int warn) {
    }

    public void onCreateRoomStateChanged(String roomId, int errorCode) {
    }
}
