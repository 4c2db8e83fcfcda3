// Stand-in for the Volcengine RTC SDK's RTCRoomStats: members in the room, round-trip time in ms and
// seconds in the room.
package com.ss.bytertc.engine.type;

public record RTCRoomStats(int users, int rtt, int totalDuration) {
}
