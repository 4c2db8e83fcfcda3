// Stand-in for the Volcengine RTC SDK's IRTCRoomEventHandler: a room's events.
package com.ss.bytertc.engine.handler;

import com.ss.bytertc.engine.UserInfo;
import com.ss.bytertc.engine.type.MediaStreamType;
import com.ss.bytertc.engine.type.RTCRoomStats;
import com.ss.bytertc.engine.type.SubtitleErrorCode;
import com.ss.bytertc.engine.type.SubtitleMessage;
import com.ss.bytertc.engine.type.SubtitleState;

import java.nio.ByteBuffer;

/**
 * Each room event, from state and stats to user, message and subtitle events, is a method with an
 * empty body, so a subclass overrides only those it handles.
 */
public abstract class IRTCRoomEventHandler {
    public void onRoomStateChanged(String roomId, String uid, int state, String extraInfo) {
    }

    public void onRoomStats(RTCRoomStats stats) {
    }

    public void onLeaveRoom(RTCRoomStats stats) {
    }

    public void onUserJoined(UserInfo userInfo, int elapsed) {
    }

    public void onUserLeave(String uid, int reason) {
    }

    public void onUserPublishScreen(String uid, MediaStreamType type) {
    }

    public void onRoomMessageReceived(String uid, String message) {
    }

    public void onRoomBinaryMessageReceived(String uid, ByteBuffer message) {
    }

    public void onRoomMessageSendResult(long msgid, int error) {
    }

    public void onUserMessageReceived(String uid, String message) {
    }

    public void onUserMessageSendResult(long msgid, int error) {
    }

    public void onSubtitleStateChanged(SubtitleState state, SubtitleErrorCode errorCode, String errorMessage) {
    }

    public void onSubtitleMessageReceived(SubtitleMessage[] subtitles) {
    }
}
