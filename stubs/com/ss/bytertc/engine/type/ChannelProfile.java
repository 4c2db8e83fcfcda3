// Stand-in for the Volcengine RTC SDK's ChannelProfile, the room's scenario.
package com.ss.bytertc.engine.type;

public enum ChannelProfile {
    CHANNEL_PROFILE_CHAT_ROOM
}
