// Stand-in for the Volcengine RTC SDK's RemoteStreamKey: one user's stream in one room.
package com.ss.bytertc.engine.data;

public record RemoteStreamKey(String roomId, String userId, StreamIndex streamIndex) {
}
