// Stand-in for the Volcengine RTC SDK's RTCRoom. The cloud room service is a small in-process one:
// rooms by id, shared by every engine in the process, each member told of the others' joins,
// messages and leaves through its room event handler.
package com.ss.bytertc.engine;

import com.ss.bytertc.engine.handler.IRTCRoomEventHandler;
import com.ss.bytertc.engine.type.RTCRoomStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RTCRoom {
    /** The SDK's codes: a token refused on joining, a message sent and one sent from outside the room. */
    public static final int ERROR_CODE_INVALID_TOKEN = -1000;
    public static final int USER_MESSAGE_SEND_RESULT_SUCCESS = 200;
    public static final int USER_MESSAGE_SEND_RESULT_NOT_JOIN = 100;
    /** The SDK's reason for a member who left of its own accord. */
    public static final int USER_OFFLINE_QUIT = 0;

    /** Each room's members, by room id. */
    public static final Map<String, List<RTCRoom>> MEMBERS = new HashMap<>();
    private static long lastMessageId;

    /** Until one is set, and once the room is destroyed, events go nowhere. */
    private static final IRTCRoomEventHandler NONE = new IRTCRoomEventHandler() {
    };

    private final String roomId;
    private IRTCRoomEventHandler handler = NONE;
    private UserInfo userInfo;
    private long joinedAt;
    public String token;

    RTCRoom(String roomId) {
        this.roomId = roomId;
    }

    public void setRTCRoomEventHandler(IRTCRoomEventHandler handler) {
        this.handler = handler;
    }

    public void joinRoom(String token, UserInfo userInfo, RTCRoomConfig roomConfig) {
        this.userInfo = userInfo;
        if (token == null || token.isEmpty()) {
            handler.onRoomStateChanged(roomId, userInfo.uid(), ERROR_CODE_INVALID_TOKEN, "{}");
            return;
        }
        this.token = token;
        joinedAt = System.currentTimeMillis();
        List<RTCRoom> members = MEMBERS.computeIfAbsent(roomId, id -> new ArrayList<>());
        handler.onRoomStateChanged(roomId, userInfo.uid(), 0, "{}");
        for (RTCRoom member : members) {
            member.handler.onUserJoined(userInfo, 0);
            handler.onUserJoined(member.userInfo, 0);
        }
        members.add(this);
        handler.onRoomStats(stats());
    }

    public void updateToken(String token) {
        this.token = token;
    }

    /** Returns the message's id; the result reaches the sender's handler. */
    public long sendRoomMessage(String message) {
        long id = ++lastMessageId;
        List<RTCRoom> members = MEMBERS.getOrDefault(roomId, List.of());
        if (!members.contains(this)) {
            handler.onRoomMessageSendResult(id, USER_MESSAGE_SEND_RESULT_NOT_JOIN);
            return id;
        }
        for (RTCRoom member : members) {
            if (member != this) member.handler.onRoomMessageReceived(userInfo.uid(), message);
        }
        handler.onRoomMessageSendResult(id, USER_MESSAGE_SEND_RESULT_SUCCESS);
        return id;
    }

    public void leaveRoom() {
        List<RTCRoom> members = MEMBERS.get(roomId);
        if (members == null || !members.contains(this)) return;
        RTCRoomStats stats = stats();
        members.remove(this);
        if (members.isEmpty()) MEMBERS.remove(roomId);
        handler.onLeaveRoom(stats);
        for (RTCRoom member : members) {
            member.handler.onUserLeave(userInfo.uid(), USER_OFFLINE_QUIT);
        }
    }

    public void destroy() {
        handler = NONE;
    }

    private RTCRoomStats stats() {
        int seconds = (int) ((System.currentTimeMillis() - joinedAt) / 1000);
        return new RTCRoomStats(MEMBERS.get(roomId).size(), 0, seconds);
    }
}
